// Stand-in for the MAX mediation SDK's revenue listener; told once per shown ad.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
