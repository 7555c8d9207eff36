// Stand-in for the legacy Google sign-in account: just the account id (its email).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String id;

    public GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
