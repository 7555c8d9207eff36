/* Stand-in for Google Play Billing's BillingFlowParams: holds what a purchase flow is for. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    final String obfuscatedAccountId;
    final String obfuscatedProfileId;
    final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(Builder b) {
        obfuscatedAccountId = b.accountId;
        obfuscatedProfileId = b.profileId;
        productDetailsParamsList = b.products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String accountId;
        private String profileId;
        private List<ProductDetailsParams> products = new ArrayList<>();

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            accountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            profileId = obfuscatedProfileId;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            products = new ArrayList<>(list);
            return this;
        }

        /**
         * Builds even with no products in this stub; the Play library's build() rejects a flow
         * with no product details.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                if (productDetails == null) throw new NullPointerException("productDetails is required");
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
