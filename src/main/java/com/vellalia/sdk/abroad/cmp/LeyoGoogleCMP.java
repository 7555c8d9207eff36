/*
 * Gathers Google UMP consent and reports completion through LeyoConsentGatheringCallback.
 * gatherConsent saves the activity and callback, clears a one-shot flag, builds request parameters
 * and requests a consent info update. For test devices the parameters use the EEA debug geography
 * and the caller's hashed ids; otherwise they carry a not-under-age tag. Completion is signalled
 * by whichever comes first: canRequestAds already true right after the request, the update
 * failing, or the form closing with canRequestAds true. handleCallback's atomic flag lets
 * onConsentGatheringComplete run at most once until the next gatherConsent resets it.
 */
package com.vellalia.sdk.abroad.cmp;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.vellalia.sdk.abroad.cmp.callback.LeyoConsentGatheringCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class LeyoGoogleCMP {

    private static LeyoGoogleCMP instance;
    private Activity mActivity;
    /**
     * One-shot guard shared by the three completion paths; cleared at the start of each
     * gatherConsent.
     */
    private final AtomicBoolean isHandleCallback = new AtomicBoolean(false);
    private LeyoConsentGatheringCallback mLeyoConsentGatheringCallback;

    public static LeyoGoogleCMP getInstance() {
        if (instance == null) {
            synchronized (LeyoGoogleCMP.class) {
                instance = new LeyoGoogleCMP();
            }
        }
        return instance;
    }

    /**
     * getAndSet(true) returns the old value, so the first caller sees false and proceeds while
     * every later caller sees true and returns.
     */
    private void handleCallback(boolean isSuccess) {
        if (isHandleCallback.getAndSet(true)) {
            return;
        }
        // A null callback still consumes the flag, so nothing is reported for this round.
        if (mLeyoConsentGatheringCallback != null) {
            mLeyoConsentGatheringCallback.onConsentGatheringComplete();
        }
    }

    private void loadForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                mActivity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        if (formError != null) {
                            LeyoLogUtil.logE("loadForm onConsentFormDismissed errorCode: " + formError.getErrorCode() + " ,message: " + formError.getMessage());
                        }
                        // If ads still cannot be requested after the form closes, nothing is
                        // reported from this path.
                        if (mConsentInformation.canRequestAds()) {
                            handleCallback(true);
                        }
                    }
                }
        );
    }

    private ConsentInformation mConsentInformation;

    public void gatherConsent(Activity activity, LeyoConsentParam param, LeyoConsentGatheringCallback leyoConsentGatheringCallback) {
        this.mActivity = activity;
        this.mLeyoConsentGatheringCallback = leyoConsentGatheringCallback;
        // Cleared before the new request so this round can report even if an earlier round already
        // fired.
        isHandleCallback.set(false);

        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();

        // param must be non-null, and when isTestDevice is true its testDeviceHashedId must be
        // iterable without null.
        if (!param.isTestDevice) {
            builder.setTagForUnderAgeOfConsent(false);
        } else {
            // Debug settings for test devices
            ConsentDebugSettings.Builder debugBuilder = new ConsentDebugSettings.Builder(mActivity);
            debugBuilder.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
            // Each caller-supplied hashed id is registered; an empty collection leaves only the
            // forced EEA geography.
            for (String id : param.testDeviceHashedId) {
                debugBuilder.addTestDeviceHashedId(id);
            }
            builder.setConsentDebugSettings(debugBuilder.build());
        }

        // Saved in the field because loadForm's dismiss listener reads canRequestAds from it.
        mConsentInformation = UserMessagingPlatform.getConsentInformation(mActivity);
        mConsentInformation.requestConsentInfoUpdate(
                mActivity,
                builder.build(),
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
                        handleCallback(false);
                    }
                });

        // Checked right after issuing the request. For example, consent stored earlier makes this
        // true, the caller is notified at once, and the flag then stops the later listener paths
        // from reporting again.
        if (mConsentInformation.canRequestAds()) {
            handleCallback(true);
        }
    }

    /**
     * Independent of gatherConsent: it fetches ConsentInformation for the given activity itself,
     * so it works even if gathering never ran.
     */
    public void resetConsent(Activity activity) {
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.reset();
    }

}
