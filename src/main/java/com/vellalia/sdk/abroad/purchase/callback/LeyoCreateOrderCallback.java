/*
 * Receives the id of a newly created order, or an error message.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoCreateOrderCallback {
    void onSuccess(String orderId);

    void onFailed(String errMsg);
}
