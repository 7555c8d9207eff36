/*
 * Wraps the AppLovin MAX SDK behind one shared object that loads and shows rewarded, interstitial
 * and banner ads, and passes each MAX event on to a game-side callback. initSDK must run first,
 * because it stores the Activity that every ad object, banner view and UI-thread post later uses,
 * and it starts the SDK. Each load method stores its callback. For rewarded and interstitial ads
 * it creates the MAX ad object once and then reuses it. The matching listener field reads the
 * latest stored callback when each load, display, click or hide event arrives. Only the rewarded
 * ad gets the revenue listener, and its reward event logs an "ads" event with that ad's revenue.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.max;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.event.LeyoEventParam;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoBannerAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoInterAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoMaxRevenuePaidCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.utils.DensityUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * State is kept per ad format in fields that the load calls set and the listener objects read, so
 * only one ad of each format is tracked at a time.
 */
public class LeyoMax {
    private static LeyoMax instance;
    private boolean hasSetDoNotSell;
    private boolean hasSetIsAgeRestrictedUser;
    private boolean hasSetUserConsent;

    /**
     * Set only by initSDK and null until then, so every load, show and privacy call depends on
     * initSDK having run first.
     */
    private Activity mActivity;
    private double mPrice;
    /**
     * Created by the first loadInterAd call and then kept for the life of this object.
     */
    private MaxInterstitialAd mMaxInterstitialAd;
    /**
     * Created by the first loadRewardVideoAd call and then kept for the life of this object.
     */
    private MaxRewardedAd mMaxRewardedAd;

    /**
     * Creates the shared object on the first call and returns that same object afterwards.
     */
    public static LeyoMax getInstance() {
        if (instance == null) {
            synchronized (LeyoMax.class) {
                instance = new LeyoMax();
            }
        }
        return instance;
    }
    public static boolean isVersionLessThan(String minVersion) {
        String currentVersion = "13.2.0";
        String[] currentParts = currentVersion.split("\\.");
        String[] minParts = minVersion.split("\\.");
        int length = Math.max(currentParts.length, minParts.length);
        for (int i = 0; i < length; i++) {
            int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
            int minPart = i < minParts.length ? Integer.parseInt(minParts[i]) : 0;
            if (currentPart > minPart) {
                return true;
            } else if (currentPart < minPart) {
                return false;
            }
        }
        return false;
    }
    private double priceFormat(double price) {
        return new BigDecimal(price).setScale(6, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Attached only to the rewarded ad in loadRewardVideoAd, so only rewarded revenue reaches this
     * listener. The game callback runs before the price is stored and logged.
     */
    private final MaxAdRevenueListener mMaxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            if (null != mLeyoMaxRevenuePaidCallback) {
                mLeyoMaxRevenuePaidCallback.onAdRevenuePaid(ad);
            }
            // mPrice keeps the last revenue paid, for the log below.
            mPrice = ad.getRevenue();
            String countryCode = AppLovinSdk.getInstance(mActivity).getConfiguration().getCountryCode();
            String network = ad.getNetworkName();
            String adUnitId = ad.getAdUnitId();
            ad.getFormat();
            String placement1 = ad.getPlacement();
            String placement2 = ad.getNetworkPlacement();
            LeyoLogUtil.logV("LeyoMax rewardVideo: onAdRevenuePaid: mPrice: " + mPrice);
        }
    };
    /**
     * False until loadRewardVideoAd has created the ad object; after that, the SDK's own readiness
     * check decides.
     */
    public boolean isRewardVideoAdReady() {
        if (mMaxRewardedAd == null) {
            return false;
        }
        return mMaxRewardedAd.isReady();
    }
    /**
     * Each event is logged and then passed to mRewardVideoAdCallback if one is set. Error codes
     * are turned into strings, so the game gets both code and message as text.
     */
    private final MaxRewardedAdListener mMaxRewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onAdLoaded");
            if (null != mRewardVideoAdCallback) {
                mRewardVideoAdCallback.onRewardVideoAdLoaded();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            LeyoLogUtil.logE("LeyoMax rewardVideo: onAdLoadFailed: code: " + error.getCode()
                    + " ,msg: " + error.getMessage());
            if (null != mRewardVideoAdCallback) {
                mRewardVideoAdCallback.onRewardVideoAdLoadFailed(String.valueOf(error.getCode()),
                        error.getMessage());
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onAdDisplayed: " + ad.getRevenue());
            if (null != mRewardVideoAdCallback) {
                // This ad's own revenue: its revenue event may come after it is displayed.
                mRewardVideoAdCallback.onRewardVideoAdStarted(ad.getRevenue());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            LeyoLogUtil.logE("LeyoMax rewardVideo: onAdDisplayFailed: code: " + error.getCode()
                    + " ,msg: " + error.getMessage());
            if (null != mRewardVideoAdCallback) {
                mRewardVideoAdCallback.onRewardVideoAdDisplayFailed(String.valueOf(error.getCode()),
                        error.getMessage());
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onAdClicked");
            if (null != mRewardVideoAdCallback) {
                mRewardVideoAdCallback.onRewardVideoAdClicked();
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onAdHidden");
            if (null != mRewardVideoAdCallback) {
                mRewardVideoAdCallback.onRewardVideoAdClosed();
            }
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onUserRewarded");
            // The ads event is logged with this ad's revenue before the game is told the reward is
            // complete.
            LeyoEventParam param = new LeyoEventParam.Builder().setEventType("ads")
                    .setRevenue(ad.getRevenue())
                    .build();
            LeyoGameSDK.getInstance().logEvent(param);
            if (null != mRewardVideoAdCallback) {
                mRewardVideoAdCallback.onRewardVideoAdCompleted();
            }
        }
    };
    /**
     * The adUnitId is used only on the first call, which creates the rewarded ad object. Later
     * calls keep that object and its unit even if a different id is passed, but they do replace
     * the game callback. The listeners are set again on each call with the same objects each time.
     */
    public void loadRewardVideoAd(String adUnitId, LeyoRewardVideoAdCallback callback) {
        mRewardVideoAdCallback = callback;
        LeyoLogUtil.logI("LeyoMax loadRewardVideoAd adUnitId: " + adUnitId);
        if (null == mMaxRewardedAd) {
            mMaxRewardedAd = MaxRewardedAd.getInstance( adUnitId, mActivity );
        }
        mMaxRewardedAd.setListener( mMaxRewardedAdListener );
        mMaxRewardedAd.setRevenueListener( mMaxAdRevenueListener );
        mMaxRewardedAd.loadAd();
    }
    /**
     * Does nothing if no load has been made yet. Readiness is not checked here, so callers check
     * it with isRewardVideoAdReady.
     */
    public void showRewardVideoAd() {
        if (null != mMaxRewardedAd) {
            mMaxRewardedAd.showAd();
        }
    }
    /**
     * Replaced on each loadRewardVideoAd call. The listener reads this field when an event
     * arrives, so events from an earlier load go to the newest callback.
     */
    private LeyoRewardVideoAdCallback mRewardVideoAdCallback;
    private LeyoInterAdCallback mLeyoInterAdCallback;

    /**
     * Set by setMaxAdRevenueCallback, separately from any load call. When it is null, revenue is
     * only stored and logged.
     */
    private LeyoMaxRevenuePaidCallback mLeyoMaxRevenuePaidCallback;
    public void setMaxAdRevenueCallback(LeyoMaxRevenuePaidCallback callback) {
        mLeyoMaxRevenuePaidCallback = callback;
    }
    /**
     * Follows the same pattern as the rewarded listener. In addition, onAdDisplayed stores the
     * displayed ad's revenue in mInterAdRevenue before passing it to the game.
     */
    private final MaxAdListener mInterAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax InterAd: onAdLoaded");
            if (null != mLeyoInterAdCallback) {
                mLeyoInterAdCallback.onInterAdLoaded();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            String code = String.valueOf(error.getCode());
            String msg = error.getMessage();
            LeyoLogUtil.logE("LeyoMax InterAd: onAdLoadFailed code: " + code + " ,msg: " + msg);
            if (null != mLeyoInterAdCallback) {
                mLeyoInterAdCallback.onInterAdLoadFailed(code, msg);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            mInterAdRevenue = ad.getRevenue();
            LeyoLogUtil.logI("LeyoMax InterAd: onAdDisplayed Revenue: " + mInterAdRevenue);
            if (null != mLeyoInterAdCallback) {
                mLeyoInterAdCallback.onInterAdDisplayed(mInterAdRevenue);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            String code = String.valueOf(error.getCode());
            String msg = error.getMessage();
            LeyoLogUtil.logE("LeyoMax InterAd: onAdDisplayFailed code: " + code + " ,msg: " + msg);
            if (null != mLeyoInterAdCallback) {
                mLeyoInterAdCallback.onInterAdDisplayFailed(code, msg);
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax InterAd: onAdHidden");
            if (null != mLeyoInterAdCallback) {
                mLeyoInterAdCallback.onInterAdHidden();
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax InterAd: onAdClicked");
            if (null != mLeyoInterAdCallback) {
                mLeyoInterAdCallback.onInterAdClicked();
            }
        }
    };
    /**
     * Revenue of the last displayed interstitial, written only in onAdDisplayed.
     */
    private double mInterAdRevenue;
    public boolean isInterAdReady() {
        if (mMaxInterstitialAd == null) {
            return false;
        }
        return mMaxInterstitialAd.isReady();
    }
    /**
     * As with rewarded ads, adUnitId matters only on the first call. No revenue listener is
     * attached here, so interstitial revenue never reaches mLeyoMaxRevenuePaidCallback.
     */
    public  void loadInterAd(String adUnitId, LeyoInterAdCallback callback) {
        mLeyoInterAdCallback = callback;
        LeyoLogUtil.logI("LeyoMax loadInterAd adUnitId: " + adUnitId);
        if (null == mMaxInterstitialAd) {
            mMaxInterstitialAd = new MaxInterstitialAd( adUnitId, mActivity );
        }
        mMaxInterstitialAd.setListener( mInterAdListener );
        mMaxInterstitialAd.loadAd();
    }
    /**
     * Shows the ad with mActivity as host, and does nothing before any load.
     */
    public void showInterAd() {
        if (mMaxInterstitialAd != null) {
            mMaxInterstitialAd.showAd( mActivity );
        }
    }
    /**
     * The one banner view currently in the layout. It is null before the first load and after
     * hideBannerAd destroys it.
     */
    private MaxAdView mMaxAdView;
    private LeyoBannerAdCallback mLeyoBannerAdCallback;
    /**
     * The content root the banner is added to, looked up again from mActivity on each load.
     */
    private ViewGroup mRootView;
    /**
     * Holds the id from the last load call; the view itself is built directly from the id passed
     * in.
     */
    private String mBannerAdUnitId = "";
    /**
     * True from the banner's load callback until hideBannerAd runs, and isBannerReady reports it.
     */
    private boolean isBannerAdLoad = false;
    public boolean isBannerReady() {
        return isBannerAdLoad;
    }
    private double mBannerRevenue;
    /**
     * Set when a banner is displayed; no code in this class clears it.
     */
    private boolean isBannerAdShow = false;
    /**
     * Passes banner events on like the other listeners. It also keeps isBannerAdLoad and
     * isBannerAdShow in step with load and display, and it ignores expand and collapse events.
     */
    private final MaxAdViewAdListener mBannerListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax BannerAd: onAdLoaded");
            // Marks the banner ready so isBannerReady returns true. The view stays hidden until
            // showBannerAd is called.
            isBannerAdLoad = true;
            if (null != mLeyoBannerAdCallback) {
                mLeyoBannerAdCallback.onBannerAdLoaded();
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            String code = String.valueOf(error.getCode());
            String msg = error.getMessage();
            LeyoLogUtil.logE("LeyoMax BannerAd: onAdLoadFailed code: " + code + " ,msg: " + msg);
            if (null != mLeyoBannerAdCallback) {
                mLeyoBannerAdCallback.onBannerAdLoadFailed(code, msg);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            isBannerAdShow = true;
            mBannerRevenue = ad.getRevenue();
            LeyoLogUtil.logI("LeyoMax BannerAd: onAdDisplayed Revenue: " + mBannerRevenue);
            if (null != mLeyoBannerAdCallback) {
                mLeyoBannerAdCallback.onBannerAdDisplayed(mBannerRevenue);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            String code = String.valueOf(error.getCode());
            String msg = error.getMessage();
            LeyoLogUtil.logE("LeyoMax BannerAd: onAdDisplayFailed code: " + code + " ,msg: " + msg);
            if (null != mLeyoBannerAdCallback) {
                mLeyoBannerAdCallback.onBannerAdDisplayFailed(code, msg);
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax BannerAd: onAdHidden");
            if (null != mLeyoBannerAdCallback) {
                mLeyoBannerAdCallback.onBannerAdHidden();
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax BannerAd: onAdClicked");
            if (null != mLeyoBannerAdCallback) {
                mLeyoBannerAdCallback.onBannerAdClicked();
            }
        }

        @Override
        public void onAdExpanded(MaxAd ad) {

        }

        @Override
        public void onAdCollapsed(MaxAd ad) {

        }
    };
    /**
     * Stores the id and callback, then builds a new full-width banner pinned to the bottom centre
     * of the activity's content view.
     */
    public void loadBannerAd(String adUnitId, LeyoBannerAdCallback callback) {
        mBannerAdUnitId = adUnitId;
        mLeyoBannerAdCallback = callback;
        LeyoLogUtil.logI("LeyoMax loadBannerAd adUnitId: " + adUnitId);

        // A new view is created and added on every call, in place of the previous one. This runs
        // view operations directly, so it must be called on the UI thread.
        if (mMaxAdView != null) {
            mRootView.removeView(mMaxAdView);
            mMaxAdView.destroy();
        }
        mMaxAdView = new MaxAdView( adUnitId, mActivity );
        mMaxAdView.setListener( mBannerListener );
        // The banner height is 50 dp, converted to pixels for this device by DensityUtil.
        int heightPx = DensityUtil.dip2px(mActivity, 50.0F);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, heightPx);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mMaxAdView.setLayoutParams( layoutParams );
        // Looked up after the removal above, so that removal uses the root stored by the previous
        // load.
        mRootView = mActivity.findViewById(android.R.id.content);
        mRootView.addView( mMaxAdView );
        // Added hidden so that a loaded banner does not appear until showBannerAd makes it
        // visible.
        mMaxAdView.setVisibility(View.GONE);
        mMaxAdView.loadAd();
        // Auto refresh is stopped right after the load starts, so the banner does not rotate to
        // new ads on its own.
        mMaxAdView.stopAutoRefresh();
    }
    /**
     * Posted to the UI thread because it changes the view tree. It destroys the banner outright,
     * so a later showBannerAd does nothing until loadBannerAd builds a new view.
     */
    public void hideBannerAd() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared even when there is no view to remove, so isBannerReady returns false
                // after any hide.
                isBannerAdLoad = false;
                if (mMaxAdView != null && mRootView != null) {
                    if (null != mLeyoBannerAdCallback) {
                        // The game is told here, directly, that the banner is hidden, not through
                        // the MAX listener.
                        mLeyoBannerAdCallback.onBannerAdHidden();
                    }
                    mMaxAdView.setVisibility(View.GONE); // hide the ad
                    mRootView.removeView(mMaxAdView); // remove from root view
                    mMaxAdView.destroy(); // destroy ad view and its resources
                    mMaxAdView = null; // free the reference
                }
            }
        });
    }
    /**
     * Posted to the UI thread. It only makes the current view visible, so it needs a prior
     * loadBannerAd and does nothing after hideBannerAd.
     */
    public void showBannerAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMaxAdView != null) {
                    mMaxAdView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * With null params it reports failure at once. Otherwise mActivity is stored before the SDK
     * starts, and the callback fires with true only when the SDK reports it is initialized; there
     * is no false result after that point.
     */
    public void initSDK(LeyoMaxParam params, LeyoAdInitCallback callback) {
        if (params == null) {
            if (null != callback) {
                callback.onInitialized(false);
            }
            return;
        }
        mActivity = params.mActivity;
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder( params.mSdkKey )
                .setMediationProvider("max")
                .build();

        // Initialize the AppLovin SDK
        AppLovinSdk.getInstance( mActivity.getApplicationContext() ).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                LeyoLogUtil.logI("LeyoMax initSDK: onSdkInitialized");
                // The mediation debugger opens only after initialization finishes, and only when
                // the builder asked for it.
                if (params.mIsShowDebugger) {
                    AppLovinSdk.getInstance(mActivity.getApplicationContext()).showMediationDebugger();
                }
                if (null != callback) {
                    callback.onInitialized(true);
                }
            }
        });
    }

    public void setIsAgeRestrictedUser(boolean consent) {
        hasSetIsAgeRestrictedUser = true;
    }

    /**
     * Passes the choice to AppLovin with mActivity as context, so it relies on initSDK having
     * stored the activity.
     */
    public void setHasUserConsent(boolean hasUserConsent) {
        hasSetUserConsent = true;
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, mActivity);
    }

    /**
     * Like setHasUserConsent, this uses mActivity as context and records that the value was set.
     */
    public void setDoNotSell(boolean doNotSell) {
        hasSetDoNotSell = true;
        AppLovinPrivacySettings.setDoNotSell(doNotSell, mActivity);
    }
}
