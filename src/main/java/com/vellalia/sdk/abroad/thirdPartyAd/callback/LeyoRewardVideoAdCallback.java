/*
 * Callback for one rewarded video's load, start, click, completion and close events, with the
 * revenue reported when it starts.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

public interface LeyoRewardVideoAdCallback {
    void onRewardVideoAdLoaded();

    void onRewardVideoAdLoadFailed(String errorCode, String errorMessage);

    void onRewardVideoAdStarted(double revenue);

    void onRewardVideoAdDisplayFailed(String errorCode, String errorMessage);

    void onRewardVideoAdClicked();

    void onRewardVideoAdCompleted();

    void onRewardVideoAdClosed();
}
