/*
 * Reports a verified order's product, id, price and test flag, or a failure.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoVerifyOrderCallback {
    void onVerifySuccess(String productId, String orderId, double price, boolean isTest);

    void onVerifyFailed(String msg);
}
