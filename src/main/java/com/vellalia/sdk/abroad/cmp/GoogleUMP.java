/*
 * Drives the Google User Messaging Platform consent flow from a shared instance.
 * updateConsentInfomation stores the activity and builds request parameters whose debug settings
 * force the EEA geography for one hashed test device, then asks UMP for a consent info update. On
 * success, loadForm asks UMP to load and show the consent form if one is required; on dismissal it
 * logs any form error and the resulting canRequestAds state. Update failures are only logged.
 * mActivity and mConsentInformation are shared across these steps, so updateConsentInfomation has
 * to run first.
 */
package com.vellalia.sdk.abroad.cmp;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleUMP {

    private static GoogleUMP instance;
    private Activity mActivity;
    private final AtomicBoolean canRequestAds = new AtomicBoolean(false);

    /**
     * Lazily creates the shared instance on first call and returns it afterwards.
     */
    public static GoogleUMP getInstance() {
        if (instance == null) {
            synchronized (GoogleUMP.class) {
                instance = new GoogleUMP();
            }
        }
        return instance;
    }

    /**
     * Uses the activity and ConsentInformation saved by updateConsentInfomation; the dismiss
     * listener reads mConsentInformation, so this must not run before that method.
     */
    private void loadForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                mActivity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        if (formError != null) {
                            LeyoLogUtil.logE("loadForm onConsentFormDismissed errorCode: " + formError.getErrorCode() + " ,message: " + formError.getMessage());
                        }
                        // Logged after dismissal so it can be compared with the "before" value
                        // logged at the end of updateConsentInfomation.
                        LeyoLogUtil.logI("requestConsentInfoUpdate after canRequestAds: " + mConsentInformation.canRequestAds());
                    }
                }
        );
    }

    /**
     * Shows mConsentForm only when it is non-null, and reloads through loadForm once the user
     * dismisses it.
     */
    private void presentForm() {
        if (mConsentForm != null) {
            mConsentForm.show(
                    mActivity,
                    new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            // Handle dismissal by reloading form.
                            loadForm();
                        }
                    });
        }
    }

    public void resetConsent() {
        // Guarded because mConsentInformation stays null until updateConsentInfomation has run.
        if (mConsentInformation != null) {
            mConsentInformation.reset();
        }
    }

    private ConsentInformation mConsentInformation;
    private ConsentForm mConsentForm;

    public void updateConsentInfomation(Activity activity) {
        this.mActivity = activity;
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(mActivity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId("BB74E35E688AE04A6ED673C9DD667086")
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        // Kept in a field so loadForm's listener and resetConsent reach the same object.
        mConsentInformation = UserMessagingPlatform.getConsentInformation(mActivity);
        mConsentInformation.requestConsentInfoUpdate(
                mActivity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        LeyoLogUtil.logI("updateConsentInfomation onConsentInfoUpdateSuccess");
                        loadForm();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        if (formError != null) {
                            LeyoLogUtil.logE("updateConsentInfomation onConsentInfoUpdateFailure errorCode: " + formError.getErrorCode() + " ,message: " + formError.getMessage());
                        }
                    }
                });
        // Runs right after the request is issued, so it reflects consent already stored on the
        // device; the update's result arrives later through the listeners above.
        LeyoLogUtil.logI("requestConsentInfoUpdate before canRequestAds: " + mConsentInformation.canRequestAds());
    }
}
