/*
 * Events the reward-video wrapper reports to the game; the revenue-carrying methods receive the
 * revenue string captured at ad start.
 */
package com.vellalia.sdk.callback;

/**
 * @des RewardVideoCallback
 */
public interface RewardVideoCallback {

    void videoLoad();

    void videoClick(String revenue);

    void videoStart(String revenue);

    void videoComplete(String revenue);

    void videoClose(String revenue);

    void videoError(String code, String msg);

}
