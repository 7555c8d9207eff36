// Stand-in for androidx.credentials: an id/password credential (never returned by the
// stand-in CredentialManager, which only answers Google ID requests).
package androidx.credentials;

import android.os.Bundle;

public class PasswordCredential extends Credential {
    private final String id;
    private final String password;

    public PasswordCredential(String id, String password) {
        super("android.credentials.TYPE_PASSWORD_CREDENTIAL", new Bundle());
        this.id = id;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }
}
