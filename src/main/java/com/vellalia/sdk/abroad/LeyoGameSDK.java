/*
 * A facade where each public method hands its arguments unchanged to one call on a module
 * singleton: GameSdk, LeyoLogin, EmailManager, RatingDialogManager, RedeemCodeManager, GameDataApi
 * or EventReporter. The facade adds no logic and keeps no state besides its own instance. The host
 * Activity's lifecycle and result callbacks are relayed to GameSdk, and initSDK passes the
 * activity, app id and token to GameSdk.init. Results come back only through the callback objects
 * the caller passes in, and those reach the modules untouched.
 */
package com.vellalia.sdk.abroad;

import android.app.Activity;
import android.content.Intent;

import app.core.GameSdk;
import app.gamedata.GameDataApi;
import app.login.LeyoLogin;
import analytics.EventReporter;
import email.EmailManager;
import ui.rating.RatingDialogManager;
import redeemcode.RedeemCodeManager;

import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailManageCallback;
import com.vellalia.sdk.abroad.event.LeyoEventParam;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRecordParam;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoRecordCallback;
import com.vellalia.sdk.abroad.login.LeyoLoginParam;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.abroad.utils.BasicInfoUtil;
import com.vellalia.sdk.abroad.utils.IDUtil;

/**
 * SDK主入口
 * 开发者主要使用的入口API类
 */
public class LeyoGameSDK {

    /**
     * The only field; the class holds no other state, so callers sharing one instance changes
     * nothing about behaviour.
     */
    private static LeyoGameSDK instance;
    public static LeyoGameSDK getInstance() {
        // Built on the first call; later calls return that same object.
        if (instance == null) {
            synchronized (LeyoGameSDK.class) {
                instance = new LeyoGameSDK();
            }
        }
        return instance;
    }


    /**
     * The host Activity needs to call this from its own onActivityResult, or GameSdk never sees
     * those results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Host lifecycle relay; like onPause and onDestroy below, it carries no arguments and only
     * calls the matching GameSdk method.
     */
    public void onResume() {
        GameSdk.getInstance().onResume();
    }

    public void onPause() {
        GameSdk.getInstance().onPause();
    }

    public void onDestroy() {
        GameSdk.getInstance().onDestroy();
    }

    /**
     * 初始化游戏SDK
     *
     * @param activity
     * @param appId
     * @param appToken
     */
    public void initSDK(Activity activity, String appId, String appToken, LeyoGameInitCallback callback) {
        // The init outcome is reported through the given callback, which is passed on unchanged.
        GameSdk.getInstance().init(activity, appId, appToken, callback);
    }

    /**
     * 登录
     *
     * @param params
     * @param callback 登录回调
     */
    public void login(LeyoLoginParam params, LeyoLoginCallback callback) {
        // Login goes to LeyoLogin rather than GameSdk; success or failure comes back through the
        // callback.
        LeyoLogin.getInstance().login(params, callback);
    }

    /**
     * SDK授权用户ID
     * @param uid
     */
    public void setUid(String uid) {
        // The uid is stored through GameSdk.setUserToken, while getUid below reads
        // GameSdk.getUserId, a separate accessor.
        GameSdk.getInstance().setUserToken(uid);
    }

    public String getUid() {
        return GameSdk.getInstance().getUserId();
    }

    public String getDeviceId(Activity activity) {
        // The device id is the Android ID, looked up through the activity by IDUtil.
        return IDUtil.getAndroidId(activity);
    }

    public String getCountryCode() {
        // Country and currency codes come from BasicInfoUtil with no arguments, so they do not
        // depend on login or init here.
        return BasicInfoUtil.getCountryCode();
    }

    public String getCurrencyCode() {
        return BasicInfoUtil.getCurrencyCode();
    }

    /**
     * 邮件
     * @param callback
     */
    public void getEmailInfo(LeyoEmailInfoCallback callback) {
        // The email list arrives asynchronously in the callback, not as a return value.
        EmailManager.getInstance().getEmailList(callback);
    }
    /**
     * Read, claim and delete each name one email by emailSid and share the LeyoEmailManageCallback
     * type for their outcome.
     */
    public void readEmail(int emailSid, LeyoEmailManageCallback callback) {
        EmailManager.getInstance().markAsRead(emailSid,callback);
    }
    public void receiveEmail(int emailSid, LeyoEmailManageCallback callback) {
        EmailManager.getInstance().claimEmailReward(emailSid,callback);
    }
    public void deleteEmail(int emailSid, LeyoEmailManageCallback callback) {
        EmailManager.getInstance().deleteEmail(emailSid,callback);
    }

    /**
     * 展示评分弹窗
     * @param activity
     * @param ratingParams 弹窗样式参数
     * @param callback
     */
    public void showRatingView(Activity activity, RatingParam ratingParams, LeyoRatingCallback callback, LeyoGooglePlayReviewListener listener) {
        // The Google Play review listener is handed to show alongside the rating callback.
        RatingDialogManager.getInstance().show(activity, ratingParams, callback, listener);
    }

    /**
     * 兑换码
     */
    public void redeemCodeSwitch(LeyoRedeemCodeSwitchCallback callback) {
        // The switch query and code redemption are separate calls; nothing here makes
        // useRedeemCode wait for or depend on this one.
        RedeemCodeManager.getInstance().requestSwitch(callback);
    }
    public void useRedeemCode(String code, LeyoRedeemCodeCallback callback) {
        RedeemCodeManager.getInstance().useCode(code, callback);
    }


    /**
     * 上传游戏数据
     * @param gameData
     * @param callback 回调
     */
    public void uploadGameData(String gameData, LeyoGameServerDataUploadCallback callback) {
        // Without a userId, GameDataApi decides which user the data belongs to; the overload below
        // names one explicitly.
        GameDataApi.getInstance().uploadGameData(gameData, callback);
    }

    public void uploadGameData(String gameData, String userId, LeyoGameServerDataUploadCallback callback) {
        GameDataApi.getInstance().uploadGameData(gameData, userId, callback);
    }

    /**
     * 上传游戏数据函数入口
     * @param gameData
     * @param version
     * @param callback
     */
    public void uploadGameDataByVer(String gameData, String version, LeyoGameServerDataUploadCallback callback) {
        // This has its own name because Java cannot overload a second method taking (String,
        // String, callback).
        GameDataApi.getInstance().uploadGameDataByVer(gameData, version, callback);
    }


    /**
     * 获取游戏数据
     * @param callback 回调
     */
    public void requestGameData(LeyoGameServerDataRequestCallback callback) {
        // The saved data arrives in the callback rather than being returned.
        GameDataApi.getInstance().requestGameData(callback);
    }

    /**
     * Same as the no-argument form, with userId passed through; deleteGameData below follows the
     * same pattern.
     */
    public void requestGameData(String userId, LeyoGameServerDataRequestCallback callback) {
        GameDataApi.getInstance().requestGameData(userId, callback);
    }

    /**
     * 删除游戏数据
     * @param callback
     */
    public void deleteGameData(LeyoGameServerDataDeleteCallback callback) {
        // Deletes the stored data; the outcome arrives in the callback.
        GameDataApi.getInstance().deleteGameData(callback);
    }

    public void deleteGameData(String userId, LeyoGameServerDataDeleteCallback callback) {
        GameDataApi.getInstance().deleteGameData(userId, callback);
    }

    /**
     * 请求服务器的静态参数
     * @param key
     * @param callback
     */
    public void getParams(String key, LeyoParamsCallback callback) {
        // The key picks which server parameter to fetch; the value is delivered to the callback.
        GameDataApi.getInstance().getParams(key, callback);
    }

    /**
     * getRecord is the read counterpart of setRecord below.
     */
    public void getRecord(LeyoRecordCallback callback) {
        GameDataApi.getInstance().getRecord(callback);
    }

    public void setRecord(LeyoRecordParam param) {
        // No callback is taken, so the caller learns nothing here about whether the record was
        // stored.
        GameDataApi.getInstance().setRecord(param);
    }


    /**
     * 打印事件日志
     * 方法参数 eventName 事件名称, eventValue 事件json字段
     */
    public void event(String eventName, String eventValue) {
        // Sends a name plus a raw JSON string through reportCustomEvent, whereas logEvent below
        // sends a structured param object through reportEvent.
        EventReporter.getInstance().reportCustomEvent(eventName, eventValue);
    }

    /**
     * 提交事件日志
     * @param param
     */
    public void logEvent(LeyoEventParam param) {
        EventReporter.getInstance().reportEvent(param);
    }

    public void setDebug(boolean debugModel) {
        // Only forwards the flag; its effect lives in GameSdk.
        GameSdk.getInstance().setDebugMode(debugModel);
    }

}
