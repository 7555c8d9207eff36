/*
 * Reports whether the purchase module started, or the error text.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoPurchaseInitCallback {
    void onSuccess();

    void onFailed(String e);
}
