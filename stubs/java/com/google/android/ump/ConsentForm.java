/*
 * Stand-in for the consent SDK's form: the type and its dismissal listener. The stand-in
 * UserMessagingPlatform "shows" its form without creating one (see loadAndShowConsentFormIfRequired).
 */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** formError is null when the form closed normally. */
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}
