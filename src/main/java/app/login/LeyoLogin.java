/*
 * Turns a login request into an identity for the game-server login and hands it to
 * LeyoServerLogin. Type 1 uses the caller's custom id or the device's Android ID. Types 2 and 4
 * reuse an existing Facebook or Google session; without one, they start that provider's login,
 * which finishes in thirdPartyCallback. On every path a non-empty custom id wins over the
 * third-party id. login() stores the activity, callback and custom id on the singleton so the
 * later asynchronous callback can read them, and each new call overwrites them.
 */
package app.login;

import android.app.Activity;
import android.text.TextUtils;

import app.core.GameSdk;

import com.vellalia.sdk.abroad.login.LeyoLoginParam;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.login.callback.LeyoThirdPartyLoginCallback;
import com.vellalia.sdk.abroad.utils.IDUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

public class LeyoLogin {

    public static LeyoLogin instance;
    private LeyoLoginParam loginParam;
    private Activity activity;

    private String thirdPartyId = ""; //三方的ID，根据三方登录类型有不同的类型意义
    private String customId = "";      //CP传入的自定义id
    /**
     * Kept from the latest login call so that thirdPartyCallback, which runs later, can report its
     * outcome.
     */
    private LeyoLoginCallback loginCallback;

    public static LeyoLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoLogin.class) {
                instance = new LeyoLogin();
            }
        }
        return instance;
    }

    public String getThirdPartyId() {
        return this.thirdPartyId;
    }

    /**
     * Receives the result of an interactive Facebook or Google login started by login().
     */
    private final LeyoThirdPartyLoginCallback thirdPartyCallback = new LeyoThirdPartyLoginCallback() {
        @Override
        public void onLoginFailed(String msg) {
            LeyoLogUtil.logE("LeyoLogin onLoginFailed: " + msg);
            if (null != loginCallback) {
                // Uses code -1, the same code login() reports for its own precondition failures.
                loginCallback.onLoginFailed(-1, msg);
            }
        }

        @Override
        public void onLoginSuccess(String third_id) {
            LeyoLogUtil.logI("LeyoLogin onLoginSuccess third_id: " + third_id);
            thirdPartyId = third_id;
            // With customId "abc" and third_id "123" the game server gets "abc"; with an empty
            // customId it gets "123".
            String gs_id = !TextUtils.isEmpty(customId) ? customId : third_id;
            LeyoServerLogin.getInstance().login(activity, gs_id, loginCallback);

        }
    };




    public void login(LeyoLoginParam param, LeyoLoginCallback callback) {
        // Both checks run before any field is stored, so a rejected call leaves the previous
        // login's state untouched.
        if (!GameSdk.getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            if (null != callback)
                callback.onLoginFailed(-1, "sdk not initialized");
            return;
        }
        if (param == null) {
            LeyoLogUtil.logE("loginParam is null");
            if (null != callback)
                callback.onLoginFailed(-1, "loginParam is null");
            return;
        }
        loginParam = param;
        activity = GameSdk.getInstance().getActivity();
        this.loginCallback = callback;
        customId = loginParam.uid;
        // A loginType other than 1, 2 or 4 matches no case, and the callback is not invoked.
        switch (loginParam.loginType) {
            case 1:
                //没有自定义id时用设备的Android ID登录
                LeyoServerLogin.getInstance().login(activity,
                        (TextUtils.isEmpty(customId) ? IDUtil.getAndroidId(activity) : customId),
                        callback);
                break;
            case 2:
                if (FacebookLoginManager.getInstance().isLoggedIn()) {
                    // An existing session skips the provider's dialog, and its stored user id is
                    // used at once.
                    this.thirdPartyId = FacebookLoginManager.getInstance().getUserId();
                    String gs_id = TextUtils.isEmpty(customId) ? thirdPartyId : customId;
                    LeyoServerLogin.getInstance().login(activity, gs_id, callback);
                } else {
                    FacebookLoginManager.getInstance().login(activity, thirdPartyCallback);
                }
                break;
            case 4:
                if (!GoogleCredentialLogin.getInstance().isGoogleLoggedIn(activity)) {
                    GoogleCredentialLogin.getInstance().login(activity, loginParam, thirdPartyCallback);
                } else {
                    this.thirdPartyId = GoogleCredentialLogin.getInstance().getGoogleUserId(activity);
                    String gs_id = TextUtils.isEmpty(customId) ? thirdPartyId : customId;
                    LeyoServerLogin.getInstance().login(activity, gs_id, callback);
                }
                break;
        }
    }
}
