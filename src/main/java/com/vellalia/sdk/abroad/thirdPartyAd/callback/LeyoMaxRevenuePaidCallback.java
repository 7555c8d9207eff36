/*
 * Callback that hands over the mediation library's MaxAd when an ad's revenue is paid.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

import com.applovin.mediation.MaxAd;

public interface LeyoMaxRevenuePaidCallback {
    void onAdRevenuePaid(MaxAd maxAd);
}
