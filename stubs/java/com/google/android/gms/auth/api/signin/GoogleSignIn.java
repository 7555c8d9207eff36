// Stand-in for the legacy Google sign-in entry point: reads the account from the sign-in
// result Intent (extra EXTRA_ACCOUNT_ID) into a completed Task; a missing account gives a
// failed Task with ApiException(SIGN_IN_FAILED).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String EXTRA_ACCOUNT_ID = "standin.google.ACCOUNT_ID";
    public static final int SIGN_IN_FAILED = 12500;

    private GoogleSignIn() {
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        return TextUtils.isEmpty(id)
                ? Tasks.forException(new ApiException(SIGN_IN_FAILED))
                : Tasks.forResult(new GoogleSignInAccount(id));
    }
}
