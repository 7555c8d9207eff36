package com.vellalia.sdk;

/**
 * The game's keys and names. Each key is a placeholder that the game replaces with its own value
 * from the SDK backend and the vendors' consoles before release.
 */
public class Contants {
    /**
     * Debug logs and ThinkingData debug mode
     */
    public static boolean isDebug = false;

    // SDK backend: the game's app id and secret
    public static final String APP_ID = "your-leyo-app-id";
    public static final String APP_SECRET = "your-leyo-app-secret";

    // Google sign-in: the OAuth web client id of the game's server
    public static final String GOOGLE_SERVER_CLIENT_ID = "your-google-server-client-id";

    // AppsFlyer dev key
    public static final String AF_DEV_KEY = "your-appsflyer-dev-key";

    // AppLovin MAX: SDK key and rewarded ad unit id
    public static final String APPLOVIN_SDK_KEY = "your-applovin-sdk-key";
    public static final String APPLOVIN_REWARD_ID = "your-applovin-reward-ad-unit-id";

    // ThinkingData: app id and receiver URL
    public static final String TA_APP_ID = "your-thinkingdata-app-id";
    public static final String TA_SERVER_URL = "your-thinkingdata-server-url";

    public static final String CHANNEL = "Google Play";

    // ThinkingData event names of the rewarded ad
    public static final String AD_START = "ad_start";
    public static final String AD_ECPM = "ad_ecpm";
    public static final String AD_END = "ad_end";
}
