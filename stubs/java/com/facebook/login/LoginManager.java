// Stand-in for the Facebook SDK login manager: instead of the Facebook app or web login it
// starts StandInSignInActivity for a result; RESULT_OK with a user id becomes the current
// AccessToken and onSuccess, RESULT_CANCELED onCancel, anything else onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public final class LoginManager {
    public static final int REQUEST_CODE = 0xFACE;
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String userId = data == null ? null : data.getStringExtra(StandInSignInActivity.EXTRA_USER_ID);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(userId)) {
                AccessToken token = new AccessToken(userId);
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } else {
                callback.onError(new FacebookException("sign-in returned no user id (result " + resultCode + ")"));
            }
        });
    }

    /** The permissions are not checked: the stand-in grants whatever is asked. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, StandInSignInActivity.class), REQUEST_CODE);
    }
}
