/*
 * Version lookup result: a version string, or only an error message.
 */
package com.vellalia.sdk.abroad.binding.callback;

public interface LeyoGetGameDataVersionCallback {

    void onFailed(String errorMessage);

    void onSuccess(String version);
}
