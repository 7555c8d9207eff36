/*
 * Reports AppsFlyer init success, or an error code and message.
 */
package com.vellalia.sdk.abroad.appsflyer.callback;

public interface LeyoAppsFlyerInitCallback {
    void onSuccess();

    void onError(int code, String msg);
}
