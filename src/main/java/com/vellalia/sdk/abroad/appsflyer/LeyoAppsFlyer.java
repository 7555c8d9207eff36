/*
 * Wraps the AppsFlyer library for the SDK. initSDK checks the context and af_key, keeps the
 * context, registers a conversion listener, then starts tracking and reports the start outcome to
 * the caller's callback. loginEvent, purchaseEvent and rewardEvent read that stored context and do
 * nothing until initSDK has stored one. Each of them sends two events: an AppsFlyer af_-named
 * event, and a custom event that also carries uid, appid, userid and afid drawn from GameSdk,
 * LeyoServerLogin and AppsFlyer. logEvent stands apart: it takes its own context and turns a JSON
 * string into a flat event map.
 */
package com.vellalia.sdk.abroad.appsflyer;

import app.core.GameSdk;
import app.login.LeyoServerLogin;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.vellalia.sdk.abroad.appsflyer.callback.LeyoAppsFlyerInitCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoAppsFlyer {
    /**
     * volatile, so that threads reading outside the lock in getInstance see the fully built object
     * assigned inside it.
     */
    private static volatile LeyoAppsFlyer instance;
    public static LeyoAppsFlyer getInstance() {
        if (instance == null) {
            synchronized (LeyoAppsFlyer.class) {
                if (instance == null) {
                    instance = new LeyoAppsFlyer();
                }
            }
        }
        return instance;
    }

    /**
     * Set only by initSDK after both argument checks pass. While it is null, the login, purchase
     * and reward events return without sending anything.
     */
    private Context mContext;

    public String getAppsFlyerId(Context context) {
        // The AppsFlyer UID for this context; the event methods send it under the key afid.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public void initSDK(Context context, String af_key, LeyoAppsFlyerInitCallback callback){
        // On a null context or empty key, initSDK only logs and returns, so the callback is never
        // invoked and mContext stays unset.
        if (context == null) {
            LeyoLogUtil.logE("LeyoAppsFlyer initSDK: context is null");
            return;
        }
        if (TextUtils.isEmpty(af_key)) {
            LeyoLogUtil.logE("LeyoAppsFlyer initSDK: af_dev_key is null");
            return;
        }
        // Stored before start is attempted, so it stays set even if start later reports an error.
        this.mContext = context;
        LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer initSDK...........");
        // The conversion listener ignores the data from successful conversion and open-attribution
        // calls, and only logs the two failure callbacks.
        AppsFlyerLib.getInstance().init(af_key, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
            }

            @Override
            public void onConversionDataFail(String s) {
                LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer init onConversionDataFail........... " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            @Override
            public void onAttributionFailure(String s) {
                LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer init onAttributionFailure........... " + s);
            }
        }, this.mContext);
        // Start runs after init has registered the key and listener; only its outcome reaches the
        // caller's callback.
        AppsFlyerLib.getInstance().start(this.mContext, af_key, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer start onSuccess........... ");
                // The callback is optional; passing null still starts tracking.
                if(callback != null){
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int i, String s) {
                LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer start onError...........code: " + i + " ,msg: " + s);
                if(callback != null){
                    callback.onError(i, s);
                }
            }
        });
    }

    public void logEvent(Context context, String eventName, String eventValue) {
        try {
            // If eventValue is null or empty, this empty map is still sent, so the event goes out
            // with no values.
            Map<String, Object> eventValues = new HashMap<>();
            if (!TextUtils.isEmpty(eventValue)) {
                // eventValue must be JSON object text; anything else throws JSONException and is
                // caught below, so the event is not sent at all.
                JSONObject obj = new JSONObject(eventValue);
                Iterator<String> it = obj.keys(); //获得All keys;
                while (it.hasNext()) {
                    String key = it.next();
                    // optString turns every value into a string. For example,
                    // {"level":3,"win":true} becomes level="3" and win="true", and a nested object
                    // becomes its JSON text.
                    eventValues.put(key, obj.optString(key));
                }
            }
            // Uses the context argument, not mContext, so this path does not depend on initSDK
            // having stored one.
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int i, String s) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer logEvent " + eventName + " onError...........code: " + i + " ,msg: " + s);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer logEvent Exception........... " + e.getMessage());
        }
    }

    public void loginEvent(){
        if(mContext != null){
            // One map is shared by both login events, so af_login and login carry identical
            // values.
            Map<String, Object> eventValue = new HashMap<>();
            // uid comes from GameSdk and userid from LeyoServerLogin, so the two ids can differ.
            eventValue.put("uid", GameSdk.getInstance().getUserId());
            eventValue.put("appid", GameSdk.getInstance().getAppId());
            eventValue.put("userid", LeyoServerLogin.getInstance().getUserId());
            eventValue.put("afid", getAppsFlyerId(mContext));
            // Each of the two sends has its own listener, so one event can fail while the other
            // succeeds; failures are only logged.
            AppsFlyerLib.getInstance().logEvent(mContext, "af_login", eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer af_login onSuccess........... ");
                }

                @Override
                public void onError(int i, String s) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer af_login onError...........code: " + i + " ,msg: " + s);
                }
            });
            AppsFlyerLib.getInstance().logEvent(mContext,"login", eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer loginEvent onSuccess........... ");
                }

                @Override
                public void onError(int i, String s) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer loginEvent onError...........code: " + i + " ,msg: " + s);
                }
            });
        }
    }

    /**
     * The currency is always USD and price is forwarded as the given string, so it must already be
     * a USD amount.
     */
    public void purchaseEvent(String productId, String transactionId, String price){
        if(mContext != null){
            Map<String, Object> eventValue = new HashMap<>();
            // The af_ keys feed AppsFlyer's standard purchase event; the second map below repeats
            // the data under plain keys.
            eventValue.put("af_currency", "USD");//货币类型
            eventValue.put("af_revenue", price);//成交价格
            eventValue.put("product_id", productId);//商品ID
            eventValue.put("transaction_id", transactionId);//交易标识
            AppsFlyerLib.getInstance().logEvent(mContext, "af_purchase", eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer af_purchase onSuccess........... ");
                }

                @Override
                public void onError(int i, String s) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer af_purchase onError...........code: " + i + " ,msg: " + s);
                }
            });
            // A separate map adds the identity fields to the purchase data. For productId "p1",
            // transactionId "t9" and price "0.99", it holds price="0.99", currency="USD",
            // product_id="p1", transaction_id="t9" plus uid, appid, userid and afid.
            Map<String, Object> eventValue2 = new HashMap<>();
            eventValue2.put("price", price);
            eventValue2.put("currency", "USD");
            eventValue2.put("product_id", productId);
            eventValue2.put("transaction_id", transactionId);
            eventValue2.put("uid", GameSdk.getInstance().getUserId());
            eventValue2.put("appid", GameSdk.getInstance().getAppId());
            eventValue2.put("userid", LeyoServerLogin.getInstance().getUserId());
            eventValue2.put("afid", getAppsFlyerId(mContext));
            AppsFlyerLib.getInstance().logEvent(mContext,"purchase_success", eventValue2, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer purchaseEvent onSuccess........... ");
                }

                @Override
                public void onError(int i, String s) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer purchaseEvent onError...........code: " + i + " ,msg: " + s);
                }
            });
        }
    }

    /**
     * ecpm is forwarded unchanged as both af_revenue and ecpm. ad_id and source_id appear only in
     * the second event, ads_success.
     */
    public void rewardEvent(String ecpm, String ad_id, String source_id) {
        if(mContext != null){
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_currency", "USD");//货币类型
            eventValue.put("af_revenue", ecpm);//广告ecpm
            // The first event carries only currency and revenue, with no ad or user identifiers.
            AppsFlyerLib.getInstance().logEvent(mContext, "af_rv_ad_view", eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer af_ad_view onSuccess........... ");
                }

                @Override
                public void onError(int i, String s) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer af_ad_view onError...........code: " + i + " ,msg: " + s);
                }
            });
            // Mirrors the purchase pattern: ad fields plus the same four identity fields.
            Map<String, Object> eventValue2 = new HashMap<>();
            eventValue2.put("ecpm", ecpm);
            eventValue2.put("ad_id", ad_id);
            eventValue2.put("source_id", source_id);
            eventValue2.put("currency", "USD");
            eventValue2.put("uid", GameSdk.getInstance().getUserId());
            eventValue2.put("appid", GameSdk.getInstance().getAppId());
            eventValue2.put("userid", LeyoServerLogin.getInstance().getUserId());
            eventValue2.put("afid", getAppsFlyerId(mContext));
            AppsFlyerLib.getInstance().logEvent(mContext,"ads_success", eventValue2, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer rewardEvent onSuccess........... ");
                }

                @Override
                public void onError(int i, String s) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer rewardEvent onError...........code: " + i + " ,msg: " + s);
                }
            });
        }
    }

    public void setDebugLog(boolean isOpen){
        // Unlike the event methods, this does not check mContext and can be called before initSDK.
        AppsFlyerLib.getInstance().setDebugLog(isOpen);
    }
}
