// Stand-in for the MAX mediation SDK's loaded-ad description. Nothing is fetched from a network:
// each successful load in the stand-in creates one of these, carrying the revenue set below.
package com.applovin.mediation;

public class MaxAd {
    /** Revenue (USD) reported by ads loaded from now on; tests may change it. */
    public static double revenue = 0.002;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final double adRevenue = revenue;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public double getRevenue() { return adRevenue; }

    /** The stand-in itself plays the role of the ad network. */
    public String getNetworkName() { return "StandIn"; }

    public String getAdUnitId() { return adUnitId; }

    public MaxAdFormat getFormat() { return format; }

    /** No caller passes a placement when showing, so there is none. */
    public String getPlacement() { return null; }

    /** The stand-in network places ads under the ad unit id. */
    public String getNetworkPlacement() { return adUnitId; }
}
