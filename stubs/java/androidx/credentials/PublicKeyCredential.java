// Stand-in for androidx.credentials: a passkey credential (never returned by the stand-in
// CredentialManager, which only answers Google ID requests).
package androidx.credentials;

import android.os.Bundle;

public class PublicKeyCredential extends Credential {
    private final String authenticationResponseJson;

    public PublicKeyCredential(String authenticationResponseJson) {
        super("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", new Bundle());
        this.authenticationResponseJson = authenticationResponseJson;
    }

    public String getAuthenticationResponseJson() {
        return authenticationResponseJson;
    }
}
