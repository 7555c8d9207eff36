/*
 * Ends a purchase with a LeyoPurchaseBean, an error message, or a cancel.
 */
package com.vellalia.sdk.abroad.purchase.callback;

import com.vellalia.sdk.abroad.purchase.bean.LeyoPurchaseBean;

public interface LeyoPurchaseCallback {
    void onPurchaseSuccess(LeyoPurchaseBean bean);

    void onPurchaseFailed(String errMsg);

    void onPurchaseCancel();
}
