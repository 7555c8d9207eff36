/*
 * Stand-in for the consent SDK's consent state: no consent server is asked. An info update makes
 * consent REQUIRED when the debug settings give the EEA geography (a device here counts as a test
 * device, as emulators do) and NOT_REQUIRED otherwise; consent already OBTAINED stays OBTAINED
 * while it is still required. The status is kept in SharedPreferences, so every instance for the
 * same app agrees. Listeners are answered on the main looper.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final SharedPreferences sp;

    ConsentInformation(Context context) {
        sp = context.getSharedPreferences("ump_stub", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConsentDebugSettings debug = params.debugSettings;
            boolean eea = debug != null
                    && debug.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            if (!eea) setConsentStatus(ConsentStatus.NOT_REQUIRED);
            else if (getConsentStatus() != ConsentStatus.OBTAINED) setConsentStatus(ConsentStatus.REQUIRED);
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return sp.getInt("status", ConsentStatus.UNKNOWN);
    }

    void setConsentStatus(int status) {
        sp.edit().putInt("status", status).commit();
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }

    /** Forgets the stored consent: the status goes back to UNKNOWN. */
    public void reset() {
        sp.edit().remove("status").commit();
    }
}
