// Stand-in for the MAX mediation SDK's banner-view listener. The stand-in banner never expands.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
