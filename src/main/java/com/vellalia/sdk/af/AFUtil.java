/*
 * Thin static entry points that hand the game's AppsFlyer dev key and login events to the
 * LeyoAppsFlyer singleton.
 */
package com.vellalia.sdk.af;

import android.app.Activity;

import com.vellalia.sdk.Contants;
import com.vellalia.sdk.abroad.appsflyer.LeyoAppsFlyer;

/**
 * @des AFUtil
 */
public class AFUtil {

    /**
     * initSDK with the game's dev key
     */
    public static void initSDK(Activity activity) {
        // The third argument, a listener, is passed as null here.
        LeyoAppsFlyer.getInstance().initSDK(activity, Contants.AF_DEV_KEY, null);
    }

    /**
     * loginEvent
     */
    public static void loginEvent() {
        LeyoAppsFlyer.getInstance().loginEvent();
    }
}
