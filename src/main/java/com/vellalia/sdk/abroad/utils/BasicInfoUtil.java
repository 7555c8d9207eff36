/*
 * Reads device and app facts for the SDK: the default locale's country and currency, the WebView
 * user agent, and the app's versionName.
 */
package com.vellalia.sdk.abroad.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

import java.util.Currency;
import java.util.Locale;

/**
 * Device and app basics: locale, user agent, app version
 */
public class BasicInfoUtil {
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getCurrencyCode() {
        // Currency.getInstance throws IllegalArgumentException when the default locale's country
        // has no ISO currency, for example a locale with no country set.
        return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * The app's versionName
     */
    public static String getVersion(Context context) {
        try {
            // Flag 0 asks PackageManager for no extra package details, because only versionName is
            // read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LeyoLogUtil.logE("getVersion: " + e.getMessage());
            // The error is logged and an empty string is returned, so callers never receive the
            // exception.
            return "";
        }
    }
}
