/*
 * Stand-in for the consent SDK's entry point: hands out ConsentInformation backed by
 * SharedPreferences, and "shows" the consent form when consent is REQUIRED by recording it as
 * OBTAINED (the user is taken to accept); the listener is then called on the main looper with a
 * null error, as it is at once when no form is needed.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConsentInformation info = getConsentInformation(activity);
            if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                info.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
                Log.i("UserMessagingPlatform", "consent form shown and accepted");
            }
            listener.onConsentFormDismissed(null);
        });
    }
}
