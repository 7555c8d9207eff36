/*
 * Turns the activity result of a Google Sign-In intent into a call on the stored login callback.
 * Cancel and unknown result codes become failures, and an OK result is parsed into an account
 * whose id is reported as success.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.vellalia.sdk.abroad.login.callback.LeyoThirdPartyLoginCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

public class GoogleSignInHelper {
    private boolean awaitingSignIn = false;
    private LeyoThirdPartyLoginCallback callback;
    private static GoogleSignInHelper instance;

    public static GoogleSignInHelper getInstance(){
        if(instance == null){
            instance = new GoogleSignInHelper();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores every result unless a sign-in is awaited and the request code is 233333, so
        // results meant for other screens pass through untouched.
        if (!awaitingSignIn || requestCode != 233333)
            return;

        LeyoLogUtil.logI("Google Login --->>> resultCode: " + resultCode);
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null)
                callback.onLoginFailed("Google Login --->>> sign cancel");
        } else if (resultCode == Activity.RESULT_OK) {
            // Reads the account from the result intent; the returned task is already complete, so
            // getResult returns or throws at once.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInTask(task);
        } else {
            if (callback != null)
                callback.onLoginFailed("Google Login --->>> sign failed");
        }
    }

    private void handleSignInTask(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                if (callback != null)
                    callback.onLoginSuccess(account.getId());
            } else {
                if (callback != null)
                    callback.onLoginFailed("Google Login --->>> account is null");
            }
        } catch (ApiException e) {
            // The status code from the API exception is the only detail passed to the caller.
            if (callback != null)
                callback.onLoginFailed("Google Login --->>> signInResult failed code: " + e.getStatusCode());
        }
    }
}
