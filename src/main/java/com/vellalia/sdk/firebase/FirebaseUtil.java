/*
 * Sends ad revenue and purchase events to Firebase Analytics through LeyoFirebase. initSDK must
 * run before totalAdsRevenueEvent, because the stored activity is the context for the
 * SharedPreferences revenue cache. Each paid ad is logged once as ad_impression; its revenue is
 * added to a persisted running sum, which is logged as Total_Ads_Revenue_001 and reset once it
 * reaches 0.01.
 */
package com.vellalia.sdk.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.vellalia.sdk.abroad.utils.SPUtil;
import com.vellalia.sdk.abroad.firebase.LeyoFirebase;

import org.json.JSONObject;

/**
 * @des FirebaseUtil
 */
public class FirebaseUtil {

    /**
     * Set by initSDK and used as the context for reading and writing the revenue cache.
     */
    private static Activity mActivity;

    /**
     * initSDK
     */
    public static void initSDK(Activity activity) {
        mActivity = activity;
        LeyoFirebase.getInstance().initSDK(mActivity);
    }

    /**
     * totalAdsRevenueEvent  MaxAd:maxAd
     */
    public static void totalAdsRevenueEvent(MaxAd maxAd) {
        double revenue = maxAd.getRevenue();

        //第一次打点
        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", "appLovin");
        bundle.putString("ad_source", maxAd.getNetworkName());
        bundle.putString("ad_format", maxAd.getFormat().getLabel());
        bundle.putString("ad_unit_name", maxAd.getAdUnitId());
        bundle.putDouble("value", revenue);
        bundle.putString("currency", "USD");
        LeyoFirebase.getInstance().getFirebaseAnalytics().logEvent("ad_impression", bundle);

        //第二次打点
        float currRevenueValue = SPUtil.getFloatSP(mActivity, "TaichiTroasCache");
        currRevenueValue += revenue;
        if (currRevenueValue >= 0.01f) {

            // Reuses the impression bundle, so the second event carries the same platform, source,
            // format, unit and currency, with value overwritten by the sum.
            bundle.putDouble("value", currRevenueValue);
            LeyoFirebase.getInstance().getFirebaseAnalytics().logEvent("Total_Ads_Revenue_001", bundle);
            SPUtil.setFloatSP(mActivity, "TaichiTroasCache", 0);
        } else {
            SPUtil.setFloatSP(mActivity, "TaichiTroasCache", currRevenueValue);
        }
    }

    /**
     * purchaseEvent
     */
    public static void purchaseEvent(String accountId, String product_id, double amountValue) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", accountId);
        bundle.putString("product_id", product_id);
        bundle.putString("currency", "USD");
        bundle.putDouble("value", amountValue);
        LeyoFirebase.getInstance().getFirebaseAnalytics().logEvent("purchase", bundle);
    }

    /**
     * FirebaseLogEvent
     */
    public static void logEvent(String eventName, JSONObject eventValue) {
        // A null payload is sent as an empty string instead of JSON text.
        if (eventValue == null) {
            LeyoFirebase.getInstance().logEvent(eventName, "");
        } else {
            LeyoFirebase.getInstance().logEvent(eventName, eventValue.toString());
        }
    }

}
