/*
 * Static wrapper around the ThinkingAnalytics SDK. initSDK must run first: it builds the config,
 * creates the shared SDK instance, passes its distinct ID to AppsFlyer as the customer user ID,
 * sets the Channel and bundle_type super properties and turns on automatic event collection. The
 * other methods parse a JSON string and forward it to the instance. Each returns silently when
 * initSDK has not run, and malformed JSON is printed and dropped instead of thrown.
 */
package com.vellalia.sdk.ta;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.appsflyer.AppsFlyerLib;
import com.vellalia.sdk.Contants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDKUtil {

    private static String TAG = "LeyoGameSDK";
    /**
     * Sent both as a super property at init and added to every user-property payload.
     */
    private static String bundle_type = "apk";
    private static ThinkingAnalyticsSDK thinkingAnalyticsSDK;

    public static String accountId;
    public static String distinctId;

    /**
     * 初始化
     */
    public static ThinkingAnalyticsSDK initSDK(Application app) {

        TDConfig config = TDConfig.getInstance(app, Contants.TA_APP_ID, Contants.TA_SERVER_URL);

        // Contants.isDebug selects both the DEBUG or NORMAL mode and, below, whether SDK track
        // logging is on.
        if (Contants.isDebug) {
            config.setMode(TDConfig.ModeEnum.DEBUG);
        } else {
            config.setMode(TDConfig.ModeEnum.NORMAL);
        }

        thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(config);
        ThinkingAnalyticsSDK.enableTrackLog(Contants.isDebug);

        thinkingAnalyticsSDK.enableThirdPartySharing(1);
        String distinctId = thinkingAnalyticsSDK.getDistinctId();
        // Links AppsFlyer's customer user ID to the ThinkingAnalytics distinct ID, so data from
        // both SDKs can be matched per user.
        AppsFlyerLib.getInstance().setCustomerUserId(distinctId);
        String deviceId = thinkingAnalyticsSDK.getDeviceId();
        Log.i(TAG, "------->>>>>>>>TE SDK...........deviceId: " + deviceId + " ,distinctId: " + distinctId);

        try {
            JSONObject superPMap = new JSONObject();
            superPMap.put("Channel", Contants.CHANNEL); // 渠道号
            superPMap.put("bundle_type", bundle_type); // aab or apk
            // Super properties are attached by the SDK to every later event, so each tracked event
            // carries Channel and bundle_type.
            thinkingAnalyticsSDK.setSuperProperties(superPMap);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 开启自动采集
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        // Turns on automatic collection of install, start, end, screen view, click and crash
        // events without explicit track calls.
        thinkingAnalyticsSDK.enableAutoTrack(eventTypeList);

        return thinkingAnalyticsSDK;
    }

    /**
     * 设置公共属性
     */
    public static void setSuperProperties(String properties) {
        try {
            // Empty input or a missing SDK instance is skipped without parsing; invalid JSON
            // throws JSONException, which is caught below.
            if (TextUtils.isEmpty(properties) || thinkingAnalyticsSDK == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(properties);
            thinkingAnalyticsSDK.setSuperProperties(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户属性
     */
    public static void setUserSet(String properties) {
        try {
            if (TextUtils.isEmpty(properties) || thinkingAnalyticsSDK == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(properties);
            // Overwrites any bundle_type key in the caller's JSON with this wrapper's value before
            // sending.
            jsonObject.put("bundle_type", bundle_type);
            thinkingAnalyticsSDK.user_set(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户属性
     */
    public static void setUserSetOnce(String properties) {
        try {
            if (TextUtils.isEmpty(properties) || thinkingAnalyticsSDK == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(properties);
            jsonObject.put("bundle_type", bundle_type);
            // Same merge as setUserSet, but the object goes to user_setOnce instead of user_set.
            thinkingAnalyticsSDK.user_setOnce(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义埋点事件
     */
    public static void track(String eventName, String properties) {
        // Calls made before initSDK are dropped without any log output.
        if (thinkingAnalyticsSDK == null) return;
        try {
            // An empty or null property string sends the event with no properties; otherwise the
            // string must parse as a JSON object, or the event is lost.
            if (!TextUtils.isEmpty(properties)) {
                JSONObject jsonObject = new JSONObject(properties);
                thinkingAnalyticsSDK.track(eventName, jsonObject);
            } else {
                thinkingAnalyticsSDK.track(eventName, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
