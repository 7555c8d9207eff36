// Stand-in for the MAX mediation SDK's rewarded-ad listener: adds the reward callback.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
