/*
 * Callback for one interstitial ad's load, display, click and hide events, with the revenue
 * reported at display.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

public interface LeyoInterAdCallback {
    void onInterAdLoaded();

    void onInterAdLoadFailed(String errorCode, String errorMessage);

    void onInterAdDisplayed(double revenue);

    void onInterAdDisplayFailed(String errorCode, String errorMessage);

    void onInterAdClicked();

    void onInterAdHidden();
}
