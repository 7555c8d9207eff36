// Shared part of the stand-in full-screen ads (rewarded, interstitial): no network, no screen.
// A load succeeds for any non-empty ad unit id; a show plays the callbacks of one impression.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    static final int ERROR_INVALID_AD_UNIT = -1;
    static final int ERROR_NOT_READY = -2;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler handler = new Handler(Looper.getMainLooper());
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void loadAd() {
        handler.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(ERROR_INVALID_AD_UNIT, "Invalid ad unit id"));
                }
                return;
            }
            loaded = new MaxAd(adUnitId, format);
            if (listener != null) listener.onAdLoaded(loaded);
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    void show() {
        final MaxAd ad = loaded;
        loaded = null; // one impression per load
        handler.post(() -> {
            if (listener == null) return;
            if (ad == null) {
                listener.onAdDisplayFailed(null, new MaxError(ERROR_NOT_READY, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    /** Called between the revenue and hidden callbacks of a show. */
    void onShown(MaxAd ad) {
    }
}
