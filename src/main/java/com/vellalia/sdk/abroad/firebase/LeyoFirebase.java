/*
 * Wraps one shared FirebaseAnalytics instance, which is created on first use, to send analytics
 * events. initSDK must run first; until then each send only writes an error log. adsRevenueEvent
 * sends every ad revenue as its own event and adds it to a float cached in shared preferences,
 * sending the running total once it reaches 0.01. logEvent turns a JSON object string into a
 * Bundle of string values.
 */
package com.vellalia.sdk.abroad.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoFirebase {
    private FirebaseAnalytics mFirebaseAnalytics;
    private Activity mActivity;
    private static LeyoFirebase instance;
    /**
     * Sends one event whose bundle holds the amount under "value" and the currency fixed to USD;
     * before initSDK the event is dropped after an error log.
     */
    private void  LogTaichiTroasFirebaseAdRevenueEvent(String typeName, double ads_revenue){
        if( mFirebaseAnalytics != null ){
            Bundle taichiTroas = new Bundle();
            taichiTroas.putDouble("value", ads_revenue);
            taichiTroas.putString("currency", "USD");
            LeyoLogUtil.logI("------->>>>>>>>Firebase adRevenueEvent...........event: " + typeName + " ,bundle: " + taichiTroas.toString());
            this.mFirebaseAnalytics.logEvent(typeName, taichiTroas);
        } else {
            LeyoLogUtil.logE("Firebase SDK 未初始化");
        }
    }

    public static LeyoFirebase getInstance(){
        if(instance == null){
            synchronized (LeyoFirebase.class){
                instance = new LeyoFirebase();
            }
        }
        return instance;
    }
    public void adsRevenueEvent(Activity activity, double revenue) {
        LogTaichiTroasFirebaseAdRevenueEvent("Ad_Impression_Revenue",revenue);
        // Accumulate revenue; once it reaches 0.01 report the total and reset the cache
        float taichiTroas =  SPUtil.getFloatSP(activity, "TaichiTroasCache");
        // Example: a cached 0.004 plus 0.003 gives 0.007, which is stored; a later 0.005 makes
        // 0.012, which is sent, and the cache goes back to 0. The sum is a float, so the double
        // revenue is narrowed here.
        taichiTroas += revenue;
        if(taichiTroas >= 0.01f) {
            LogTaichiTroasFirebaseAdRevenueEvent("Total_Ads_Revenue_001", taichiTroas);
            SPUtil.setFloatSP(activity,"TaichiTroasCache", 0.00f);
        }
        else {
            SPUtil.setFloatSP(activity,"TaichiTroasCache", taichiTroas);
        }
    }
    public FirebaseAnalytics getFirebaseAnalytics(){
        return  mFirebaseAnalytics;
    }
    /**
     * Must be called before any send, because every send checks the FirebaseAnalytics instance
     * stored here.
     */
    public void initSDK(Activity activity){
        this.mActivity = activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }
    /**
     * Every JSON value is stored as a string through optString, so numbers and nested objects
     * arrive as text. A null or empty params string sends the event with an empty bundle, and
     * malformed JSON only prints a stack trace and sends nothing.
     */
    public void logEvent(String eventType,String eventParams){
        if(mFirebaseAnalytics != null){
            try {
                Bundle bundle = new Bundle();
                if(!TextUtils.isEmpty(eventParams)){
                    JSONObject jsonObject = new JSONObject(eventParams);
                    for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                        String key = it.next();
                        String value = jsonObject.optString(key);
                        bundle.putString(key, value);
                    }
                }
                mFirebaseAnalytics.logEvent(eventType,bundle);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LeyoLogUtil.logE("Firebase SDK 未初始化");
        }
    }
}
