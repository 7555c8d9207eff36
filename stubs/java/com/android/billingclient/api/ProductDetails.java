/*
 * Stand-in for Google Play Billing's ProductDetails: a one-time product read from the stand-in's
 * catalogue, its price formatted in the US style for its currency (e.g. "$0.99", "€2.99").
 */
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, double price, String currencyCode) {
        this.productId = productId;
        // Prices are always formatted for Locale.US with the currency's default number of decimal
        // places, whereas Play formats them for the user's store locale.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        Currency currency = Currency.getInstance(currencyCode);
        format.setCurrency(currency);
        format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
        format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        offer = new OneTimePurchaseOfferDetails(format.format(price), currencyCode);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Never null in this stub, while the real library returns null for subscription products.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + " " + offer.formattedPrice + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
