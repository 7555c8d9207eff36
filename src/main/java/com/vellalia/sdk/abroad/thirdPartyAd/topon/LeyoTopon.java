/*
 * Singleton entry point for rewarded-video ads: initSDK checks the activity, app id and app key in
 * that order and reports the outcome to its callback. loadRewardVideoAd keeps the latest callback,
 * isRewardVideoAdReady reports false and the other methods do nothing.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.topon;

import android.app.Activity;
import android.text.TextUtils;

import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

public class LeyoTopon {

    private static LeyoTopon instance;
    private boolean isReward;
    private Activity mActivity;
    private LeyoRewardVideoAdCallback mRewardVideoAdCallback;


    /**
     * Creates the instance lazily on the first call; later calls return the stored instance.
     */
    public static LeyoTopon getInstance() {
        if (instance == null) {
            synchronized (LeyoTopon.class) {
                instance = new LeyoTopon();
            }
        }
        return instance;
    }

    /**
     * 校验参数，通过后回调初始化成功
     */
    public void initSDK(Activity activity, String toponAppId, String toponAppKey, LeyoAdInitCallback callback) {
        // The activity is stored before any check, so a call with a null activity replaces one
        // saved by an earlier call.
        this.mActivity = activity;
        if (activity == null) {
            LeyoLogUtil.logE("LeyoTopon initSDK: activity is null");
            if (callback != null) {
                callback.onInitialized(false);
            }
            return;
        }
        // isEmpty rejects both null and "". The first failing check reports false and returns, so
        // at most one failure result is sent per call.
        if (TextUtils.isEmpty(toponAppId)) {
            LeyoLogUtil.logE("LeyoTopon initSDK: toponAppId is null");
            if (callback != null) {
                callback.onInitialized(false);
            }
            return;
        }
        if (TextUtils.isEmpty(toponAppKey)) {
            LeyoLogUtil.logE("LeyoTopon initSDK: toponAppKey is null");
            if (callback != null) {
                callback.onInitialized(false);
            }
            return;
        }

        // The callback is optional: with null, a failure shows only in the debug log and a success
        // is not reported at all.
        if (callback != null) {
            callback.onInitialized(true);
        }
    }

    /**
     * 空实现
     */
    public void setChannel(String channel) {
    }

    /**
     * 空实现
     */
    public void setNetworkLogDebug(boolean isDebug) {
    }


    /**
     * 仅保存回调，不加载广告
     */
    public void loadRewardVideoAd(String adUnitId, LeyoRewardVideoAdCallback callback) {
        mRewardVideoAdCallback = callback;
    }

    /**
     * 始终返回 false
     */
    public boolean isRewardVideoAdReady() {
        return false;
    }

    /**
     * 空实现
     */
    public void showRewardVideoAd() {
    }
}
