/*
 * Reports success, or failure with an error code and message.
 */
package com.vellalia.sdk.abroad.binding.callback;

public interface LeyoAccountBindingCallback {
    void onFailed(String errorCode, String errorMessage);

    void onSuccess();
}
