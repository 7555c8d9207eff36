/*
 * Wraps the LeyoMax reward-video API in a single shared object that loads, shows and reports
 * rewarded ads. initSDK must run first: it stores the activity and, once LeyoMax reports a
 * successful init, posts LOAD_REWARD to mHandler, which calls loadReward. loadReward registers the
 * revenue and ad-event callbacks, which forward events to the caller's RewardVideoCallback and to
 * ThinkingAnalytics, and reload after each close. showReward records the callback and reason and
 * either posts SHOW_REWARD or reports an error and starts a load. Load progress is tracked in
 * shared flags read by the handler and the callbacks.
 */
package com.vellalia.sdk.applovin;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.applovin.mediation.MaxAd;
import com.vellalia.sdk.Contants;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoMaxRevenuePaidCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMaxParam;
import com.vellalia.sdk.callback.RewardVideoCallback;
import com.vellalia.sdk.firebase.FirebaseUtil;
import com.vellalia.sdk.ta.ThinkingAnalyticsSDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des ApplovinMaxAd
 */
public class ApplovinMaxAd {

    private final String TAG = "LeyoGameSDK";

    public static ApplovinMaxAd instance;
    /**
     * Message codes for mHandler; each what value selects a case in handleMessage, and a code
     * without a case is ignored.
     */
    private final int INIT_SDK = 0;
    private final int LOAD_REWARD = 1;
    private final int SHOW_REWARD = 2;
    private final int TIP = 3;

    /**
     * View reason from the latest showReward call, sent as view_reason with the start and end
     * events; empty until showReward runs.
     */
    private String mReason = "";
    private Activity mActivity;
    /**
     * Replaced on each showReward call; every use is null-checked, so with null the events only
     * reach analytics.
     */
    private RewardVideoCallback mRewardVideoCallback;
    /**
     * When true at load completion, the loaded ad is shown at once and the flag is cleared.
     */
    private boolean isShowReward = false;
    /**
     * True from the start of loadReward until the ad loads or fails; while set, LOAD_REWARD and
     * showReward start no second load.
     */
    private boolean isLoadingReward = false;
    private boolean isLoadRewardComplete = false;

    // 收益
    private String mRevenue;

    /**
     * ApplovinMaxAd
     */
    public ApplovinMaxAd() {

    }

    /**
     * 获取实例对象
     */
    public static ApplovinMaxAd getInstance() {
        // Creates the instance on the first call while the field is null, then returns the stored
        // object.
        if (instance == null) {
            synchronized (ApplovinMaxAd.class) {
                instance = new ApplovinMaxAd();
            }
        }
        return instance;
    }

    public void init(Application application) {

    }

    /**
     * InitSDK
     */
    public void initSDK(final Activity activity) {
        // Kept for the LeyoMax parameters and as the Toast context for TIP.
        mActivity = activity;
        LeyoMaxParam param = new LeyoMaxParam.Builder()
                .setActivity(mActivity)
                .isShowDebugger(false)
                .setSdkKey(Contants.APPLOVIN_SDK_KEY)
                .build();

        // The first load starts only after a successful init; after a failure nothing loads until
        // showReward posts LOAD_REWARD.
        LeyoMax.getInstance().initSDK(param, new LeyoAdInitCallback() {
            @Override
            public void onInitialized(boolean success) {
                if (success) {
                    mHandler.sendEmptyMessage(LOAD_REWARD);
                }
            }
        });
    }


    /**
     * Handles load, show and tip messages on the main thread
     */
    private final Handler mHandler = new Handler() {
        // The no-argument Handler constructor binds to the looper of the thread that creates this
        // instance, so every posted step runs there in order.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_REWARD: {
                    LeyoMax.getInstance().showRewardVideoAd();
                    break;
                }
                case LOAD_REWARD: {
                    if (!isLoadingReward) {
                        loadReward();
                    }
                    break;
                }
                case TIP: {
                    // Uses mActivity, so initSDK must have run before a TIP message is posted.
                    Toast.makeText(mActivity, "正在努力加载中,请稍后再试...", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    /**
     * loadReward
     */
    private void loadReward() {
        // Set before the request so that a LOAD_REWARD arriving during the load is dropped by the
        // handler.
        isLoadingReward = true;
        isLoadRewardComplete = false;

        // Total_Ads_Revenue_001
        LeyoMax.getInstance().setMaxAdRevenueCallback(new LeyoMaxRevenuePaidCallback() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                FirebaseUtil.totalAdsRevenueEvent(maxAd);
            }
        });

        // 预加载激励视频广告
        LeyoMax.getInstance().loadRewardVideoAd(Contants.APPLOVIN_REWARD_ID, new LeyoRewardVideoAdCallback() {
            @Override
            public void onRewardVideoAdLoaded() {
                isLoadingReward = false;
                isLoadRewardComplete = true;

                if (isShowReward) {
                    isShowReward = false;
                    // 激励加载完成并且用户已经点击广告
                    mHandler.sendEmptyMessage(SHOW_REWARD);
                }
            }

            @Override
            public void onRewardVideoAdLoadFailed(String errorCode, String errorMessage) {
                // Only clears the loading flag; nothing retries here, so the next load comes from
                // showReward or from an ad close.
                isLoadingReward = false;

            }

            @Override
            public void onRewardVideoAdStarted(double revenue) {
                // Stored as text, for example 0.0123 becomes "0.0123", and reused by the later
                // callbacks for this ad.
                mRevenue = String.valueOf(revenue);

                if (mRewardVideoCallback != null) {
                    mRewardVideoCallback.videoStart(mRevenue);
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("view_reason", mReason);
                    ThinkingAnalyticsSDKUtil.track(Contants.AD_START, jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardVideoAdClicked() {
                if (mRewardVideoCallback != null) {
                    mRewardVideoCallback.videoClick(mRevenue);
                }
            }

            @Override
            public void onRewardVideoAdCompleted() {
                if (mRewardVideoCallback != null) {
                    mRewardVideoCallback.videoComplete(mRevenue);
                }

                try {
                    JSONObject ad_ecpm = new JSONObject();
                    ad_ecpm.put("view_ecpm", mRevenue);
                    // The eCPM event carries the revenue string from ad start; a separate end
                    // event follows with view_complete true.
                    ThinkingAnalyticsSDKUtil.track(Contants.AD_ECPM, ad_ecpm.toString());

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("view_reason", mReason);
                    jsonObject.put("view_complete", true);
                    ThinkingAnalyticsSDKUtil.track(Contants.AD_END, jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardVideoAdClosed() {
                if (mRewardVideoCallback != null) {
                    mRewardVideoCallback.videoClose(mRevenue);
                }
                // Reloads right after close, so a later showReward usually finds an ad ready.
                mHandler.sendEmptyMessage(LOAD_REWARD);
            }

            @Override
            public void onRewardVideoAdDisplayFailed(String errorCode, String errorMessage) {
                if (mRewardVideoCallback != null) {
                    // A display failure reports the error and an end event with view_complete
                    // false, but starts no reload.
                    mRewardVideoCallback.videoError(errorCode, errorMessage);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("view_reason", mReason);
                    jsonObject.put("view_complete", false);
                    ThinkingAnalyticsSDKUtil.track(Contants.AD_END, jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 埋点上报
     */
    private void reportEvent(String viewReason, boolean isCompleted, double adRevenue) {
        // Builds an ad_end event with ad type, reason, completion flag and numeric revenue in one
        // payload.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_type", "RewardedVideo");
            jsonObject.put("view_reason", viewReason);
            jsonObject.put("view_complete", isCompleted);
            jsonObject.put("ad_revenue", adRevenue);
            ThinkingAnalyticsSDKUtil.track("ad_end", jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * showReward
     */
    public void showReward(RewardVideoCallback callback, String viewReason) {

        // Stored before the readiness check, so even the error path reaches this callback and
        // later events carry this reason.
        mRewardVideoCallback = callback;
        mReason = viewReason;

        // When ready, the show is posted to mHandler instead of called directly, so it runs on the
        // handler's thread.
        if (LeyoMax.getInstance().isRewardVideoAdReady()) {
            mHandler.sendEmptyMessage(SHOW_REWARD);

        } else {
            if (mRewardVideoCallback != null) {
                // The caller gets code "-1" immediately and the request is not queued; the caller
                // must call showReward again after loading finishes.
                mRewardVideoCallback.videoError("-1", "Trying to load, please try again later...");
            }

            if (!isLoadingReward) {
                Log.v(TAG, "------->>>>>>>>start to load reward........... ");
                mHandler.sendEmptyMessage(LOAD_REWARD);

            } else {
                Log.e(TAG, "------->>>>>>>>reward is loading........... ");
            }
        }
    }
}
