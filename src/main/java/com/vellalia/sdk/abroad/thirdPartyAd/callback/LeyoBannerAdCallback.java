/*
 * Callback for one banner ad's load, display, click and hide events, with the revenue reported at
 * display.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

public interface LeyoBannerAdCallback {
    void onBannerAdLoaded();

    void onBannerAdLoadFailed(String errorCode, String errorMessage);

    void onBannerAdDisplayed(double revenue);

    void onBannerAdDisplayFailed(String errorCode, String errorMessage);

    void onBannerAdClicked();

    void onBannerAdHidden();
}
