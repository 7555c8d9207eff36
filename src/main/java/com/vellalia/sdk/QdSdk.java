/*
 * Maps each bridge call onto the SDK modules. init stores the host activity and starts analytics,
 * attribution, Firebase, ads and then the core SDK; most other methods build the parameter object
 * a module needs and forward the call with the caller's callback. newLogin, afLogEvent, review and
 * onExit use the activity saved by init, so init must run before them. A successful login also
 * starts the purchase module before the result goes back to the caller.
 */
package com.vellalia.sdk;

import android.app.Activity;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.appsflyer.LeyoAppsFlyer;
import com.vellalia.sdk.abroad.binding.LeyoAccountBinding;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingAccountParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingQueryParam;
import com.vellalia.sdk.abroad.binding.callback.LeyoAccountBindingCallback;
import com.vellalia.sdk.abroad.binding.callback.LeyoAccountBindingQueryCallback;
import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.login.LeyoLoginParam;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.purchase.LeyoPurchase;
import com.vellalia.sdk.abroad.purchase.LeyoPurchaseParam;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.af.AFUtil;
import com.vellalia.sdk.applovin.ApplovinMaxAd;
import com.vellalia.sdk.callback.RewardVideoCallback;
import com.vellalia.sdk.firebase.FirebaseUtil;
import com.vellalia.sdk.ta.ThinkingAnalyticsSDKUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * Joins the Unity bridge (LeyoBridgeUtil) to the SDK. Keeps the activity given to init.
 */
public class QdSdk {
    private static QdSdk instance;
    /**
     * Set only by init and shared by every later call that needs an activity.
     */
    private Activity mActivity;

    public static QdSdk getInstance() {
        if (instance == null) {
            synchronized (QdSdk.class) {
                instance = new QdSdk();
            }
        }
        return instance;
    }

    /**
     * Starts analytics and ads, then the SDK itself, which answers the callback.
     */
    public void init(Activity activity, LeyoGameInitCallback callback) {
        // Stored first, so later calls can use the activity even while the modules below are still
        // starting.
        mActivity = activity;
        // Set before initSDK so the core SDK starts in the same debug mode as the app's flag.
        LeyoGameSDK.getInstance().setDebug(Contants.isDebug);
        // ThinkingData receives the Application, not the activity.
        ThinkingAnalyticsSDKUtil.initSDK(activity.getApplication());
        AFUtil.initSDK(activity);
        FirebaseUtil.initSDK(activity);
        ApplovinMaxAd.getInstance().initSDK(activity);
        // Nothing from the four calls above is passed to callback.
        LeyoGameSDK.getInstance().initSDK(activity, Contants.APP_ID, Contants.APP_SECRET, callback);
    }

    /**
     * loginType "1" guest, "2" Facebook, "4" Google. A successful login starts the purchase module,
     * which needs a logged-in user.
     */
    public void newLogin(String loginType, LeyoLoginCallback callback) {
        // parseInt throws NumberFormatException on non-numeric text before any SDK call; "4"
        // becomes 4, the Google type. The Google client id is set for every type.
        LeyoLoginParam param = new LeyoLoginParam.Builder()
                .setLoginType(Integer.parseInt(loginType))
                .setGoogleServerClientId(Contants.GOOGLE_SERVER_CLIENT_ID)
                .build();
        // The caller's callback is wrapped so purchase setup can run first on success.
        LeyoGameSDK.getInstance().login(param, new LeyoLoginCallback() {
            @Override
            public void onLoginSuccess(LeyoLoginResult result) {
                // The purchase init result is only logged and the login result is delivered right
                // after this call, without waiting for purchase init to finish.
                LeyoPurchase.getInstance().initSDK(mActivity, new LeyoPurchaseInitCallback() {
                    @Override
                    public void onSuccess() {
                        LeyoLogUtil.logI("QdSdk purchase init onSuccess");
                    }

                    @Override
                    public void onFailed(String e) {
                        LeyoLogUtil.logE("QdSdk purchase init onFailed: " + e);
                    }
                });
                callback.onLoginSuccess(result);
            }

            @Override
            public void onLoginFailed(int errCode, String errMsg) {
                // Errors pass through unchanged.
                callback.onLoginFailed(errCode, errMsg);
            }
        });
    }

    /**
     * Forwards the product ids unchanged to LeyoPurchase.
     */
    public void pullProductInfoList(List<String> productIds, LeyoGooglePayProductListCallback callback) {
        LeyoPurchase.getInstance().pullProductInfoList(productIds, callback);
    }

    /**
     * Registers the callback with LeyoPurchase as its create-order callback.
     */
    public void setOrderIdCallback(LeyoCreateOrderCallback callback) {
        LeyoPurchase.getInstance().setCreateOrderCallback(callback);
    }

    /**
     * Only product id and price are set; other purchase options keep the builder's defaults.
     */
    public void purchase(String productId, double price, LeyoPurchaseCallback callback) {
        LeyoPurchaseParam param = new LeyoPurchaseParam.Builder()
                .setProductId(productId)
                .setPrice(price)
                .build();
        LeyoPurchase.getInstance().pay(param, callback);
    }

    /**
     * Forwards the query to LeyoPurchase, which answers the callback.
     */
    public void queryOrder(LeyoQueryOrderCallback callback) {
        LeyoPurchase.getInstance().queryOrder(callback);
    }

    /**
     * Forwards the order id unchanged to LeyoPurchase.
     */
    public void consume(String orderId) {
        LeyoPurchase.getInstance().consume(orderId);
    }

    /**
     * The reason text is passed on to the ad module unchanged.
     */
    public void showRewardVideo(RewardVideoCallback callback, String reason) {
        ApplovinMaxAd.getInstance().showReward(callback, reason);
    }

    /**
     * properties is forwarded as raw text; this class does not parse it.
     */
    public void setSuperProperties(String properties) {
        ThinkingAnalyticsSDKUtil.setSuperProperties(properties);
    }

    /**
     * Forwards the raw text to ThinkingAnalyticsSDKUtil.setUserSet.
     */
    public void setUserSet(String properties) {
        ThinkingAnalyticsSDKUtil.setUserSet(properties);
    }

    /**
     * Forwards the raw text to ThinkingAnalyticsSDKUtil.setUserSetOnce.
     */
    public void setUserSetOnce(String properties) {
        ThinkingAnalyticsSDKUtil.setUserSetOnce(properties);
    }

    /**
     * Both name and properties go to ThinkingAnalyticsSDKUtil.track unchanged.
     */
    public void trackEvent(String eventName, String properties) {
        ThinkingAnalyticsSDKUtil.track(eventName, properties);
    }

    /**
     * A null eventValues is passed as null; otherwise the object is sent as its JSON text.
     */
    public void afLogEvent(String eventName, JSONObject eventValues) {
        LeyoAppsFlyer.getInstance().logEvent(mActivity, eventName, eventValues == null ? null : eventValues.toString());
    }

    /**
     * Forwards to the core SDK, which answers the callback.
     */
    public void redeemCodeSwitch(LeyoRedeemCodeSwitchCallback callback) {
        LeyoGameSDK.getInstance().redeemCodeSwitch(callback);
    }

    public void useRedeemCode(String code, LeyoRedeemCodeCallback callback) {
        LeyoGameSDK.getInstance().useRedeemCode(code, callback);
    }

    /**
     * Forwards the JSON text to the core SDK.
     */
    public void uploadGameData(String json, LeyoGameServerDataUploadCallback callback) {
        LeyoGameSDK.getInstance().uploadGameData(json, callback);
    }

    /**
     * Like uploadGameData but passes ver along with the data.
     */
    public void uploadGameDataByVer(String json, String ver, LeyoGameServerDataUploadCallback callback) {
        LeyoGameSDK.getInstance().uploadGameDataByVer(json, ver, callback);
    }

    /**
     * Forwards the request to the core SDK.
     */
    public void requestGameData(LeyoGameServerDataRequestCallback callback) {
        LeyoGameSDK.getInstance().requestGameData(callback);
    }

    /**
     * Forwards the delete request to the core SDK.
     */
    public void deleteGameData(LeyoGameServerDataDeleteCallback callback) {
        LeyoGameSDK.getInstance().deleteGameData(callback);
    }

    /**
     * All three values go into one query object for LeyoAccountBinding.
     */
    public void bindQuery(int type, String uid, String thirdId, LeyoAccountBindingQueryCallback callback) {
        LeyoBindingQueryParam param = new LeyoBindingQueryParam.Builder()
                .setType(type)
                .setUid(uid)
                .setThirdId(thirdId)
                .build();
        LeyoAccountBinding.getInstance().bindQuery(param, callback);
    }

    /**
     * bindOn and bindChange build the same parameter and differ only in the LeyoAccountBinding
     * method they call.
     */
    public void bindOn(String uid, String thirdId, int thirdType, LeyoAccountBindingCallback callback) {
        LeyoAccountBinding.getInstance().bindOn(bindingParam(uid, thirdId, thirdType), callback);
    }

    public void bindChange(String uid, String thirdId, int thirdType, LeyoAccountBindingCallback callback) {
        LeyoAccountBinding.getInstance().bindChange(bindingParam(uid, thirdId, thirdType), callback);
    }

    /**
     * Shared by bindOn and bindChange so both send the same three fields.
     */
    private LeyoBindingAccountParam bindingParam(String uid, String thirdId, int thirdType) {
        return new LeyoBindingAccountParam.Builder()
                .setUid(uid)
                .setThirdId(thirdId)
                .setThirdType(thirdType)
                .build();
    }

    /**
     * Opens the rating dialog with the given title and text.
     */
    public void review(String title, String message) {
        // Star colour and directGoogleReview keep the builder defaults.
        RatingParam param = new RatingParam.Builder()
                .setTitle(title)
                .setDescription(message)
                .build();
        // The star rating and both review outcomes are only logged; nothing is returned to the
        // caller.
        LeyoGameSDK.getInstance().showRatingView(mActivity, param,
                rating -> LeyoLogUtil.logI("QdSdk review onRatingResult: " + rating),
                new LeyoGooglePlayReviewListener() {
                    @Override
                    public void OnCompleteListener() {
                        LeyoLogUtil.logI("QdSdk review OnCompleteListener");
                    }

                    @Override
                    public void OnErrorListener(String msg) {
                        LeyoLogUtil.logE("QdSdk review OnErrorListener: " + msg);
                    }
                });
    }

    /**
     * Finishes the host activity.
     */
    public void onExit() {
        // Uses the activity stored by init.
        mActivity.finish();
    }
}
