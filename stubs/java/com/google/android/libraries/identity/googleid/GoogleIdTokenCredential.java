// Stand-in for the Google ID token credential: a CustomCredential whose data Bundle holds the
// account id (email), display name and id token; createFrom reads such a Bundle back.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public final class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String BUNDLE_KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID";
    private static final String BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";
    private static final String BUNDLE_KEY_DISPLAY_NAME = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME";

    public GoogleIdTokenCredential(String id, String idToken, String displayName) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, bundle(id, idToken, displayName));
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        String id = data.getString(BUNDLE_KEY_ID);
        String idToken = data.getString(BUNDLE_KEY_ID_TOKEN);
        if (id == null || idToken == null) throw new IllegalArgumentException("Not a Google ID token credential");
        return new GoogleIdTokenCredential(id, idToken, data.getString(BUNDLE_KEY_DISPLAY_NAME));
    }

    /**
     * Unlike the library class, which also offers getIdToken and getDisplayName, this stub has
     * only this getter, so the token and name stored in the Bundle are reached only through
     * getData.
     */
    public String getId() {
        return getData().getString(BUNDLE_KEY_ID);
    }

    private static Bundle bundle(String id, String idToken, String displayName) {
        Bundle b = new Bundle();
        b.putString(BUNDLE_KEY_ID, id);
        b.putString(BUNDLE_KEY_ID_TOKEN, idToken);
        b.putString(BUNDLE_KEY_DISPLAY_NAME, displayName);
        return b;
    }
}
