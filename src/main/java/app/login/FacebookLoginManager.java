/*
 * Wraps the Facebook SDK login in one shared instance. login registers a result callback and
 * starts a read-permission login, and the host activity must forward its onActivityResult so the
 * SDK can finish it. The outcome reaches the caller's callback as the user id or a failure
 * message. isLoggedIn and getUserId read the SDK's current access token, not any stored state.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoThirdPartyLoginCallback;

import java.util.Arrays;

public class FacebookLoginManager {

    public static FacebookLoginManager instance;
    private CallbackManager callbackManager;

    public static FacebookLoginManager getInstance() {
        if (instance == null) {
            synchronized (FacebookLoginManager.class) {
                instance = new FacebookLoginManager();
            }
        }
        return instance;
    }

    /**
     * Returns an empty string, not null, when there is no token or the token has expired.
     */
    public String getUserId() {
        return isLoggedIn() ? AccessToken.getCurrentAccessToken().getUserId() : "";
    }

    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }


    /**
     * Does nothing until login has run once, because only login creates the callback manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void login(Activity activity, LeyoThirdPartyLoginCallback callback) {
        // Each login gets a fresh callback manager, and onActivityResult forwards to whichever one
        // was created last.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        callback.onLoginSuccess(loginResult.getAccessToken().getUserId());
                    }

                    @Override
                    public void onCancel() {
                        callback.onLoginFailed("Facebook --->>> 用户取消登录");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        callback.onLoginFailed(exception.getMessage());
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList("public_profile", "pages_messaging", "pages_user_locale"));
    }
}
