// Stand-in for the MAX mediation SDK's configuration: the country comes from the device locale
// instead of the ad server.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
