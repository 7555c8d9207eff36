/*
 * Reports a Play Billing purchase: the Purchase, a cancel, or a code and message.
 */
package com.vellalia.sdk.abroad.purchase.callback;

import com.android.billingclient.api.Purchase;

public interface LeyoGooglePayPurchaseCallback {
    void onSuccess(Purchase purchase);

    void onCancel();

    void onFailed(int code, String msg);
}
