package com.vellalia.sdk.abroad.rating.callback;

/**
 * Receives the chosen star count, or 0 when the dialog is skipped for a direct Google Play review.
 */
public interface LeyoRatingCallback {
    void onRatingResult(float rating);
}
