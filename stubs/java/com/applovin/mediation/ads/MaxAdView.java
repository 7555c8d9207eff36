// Stand-in for the MAX mediation SDK's banner view: an empty FrameLayout whose loadAd reports
// onAdLoaded (or onAdLoadFailed for an empty ad unit id) on the main looper. It shows nothing
// and never refreshes by itself.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(FullscreenAd.ERROR_INVALID_AD_UNIT, "Invalid ad unit id"));
            } else {
                listener.onAdLoaded(new MaxAd(adUnitId, MaxAdFormat.BANNER));
            }
        });
    }

    /** Nothing to stop: the stand-in loads only when asked. */
    public void stopAutoRefresh() {
    }

    /** Drops any load result not yet delivered. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
