package com.vellalia.sdk.abroad.rating.callback;

/**
 * Reports the end of the Google Play review flow, or the message of a failed review request.
 */
public interface LeyoGooglePlayReviewListener {
    void OnCompleteListener();

    void OnErrorListener(String msg);
}
