/*
 * Delivers Play Billing ProductDetails for the requested products, or an error text.
 */
package com.vellalia.sdk.abroad.purchase.callback;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface LeyoGooglePayProductListCallback {
    void onSuccess(List<ProductDetails> productDetailsList);

    void onFailed(String error);
}
