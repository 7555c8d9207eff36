/*
 * Stand-in for Google Play Billing's BillingClient: no Play Store here, so it connects at once,
 * answers product details from the class-path file billing-catalogue.json, and ends every
 * purchase flow as cancelled by the user (nothing is ever charged). Purchases delivered to the
 * listener with OK are held, for every client as by the Play account, until consumed.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final String CATALOGUE = "billing-catalogue.json";

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Unconsumed purchases by token: those delivered to a listener with OK. */
    private static final Map<String, Purchase> held = new LinkedHashMap<>();
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener appListener) {
        listener = (result, purchases) -> {
            if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                synchronized (held) {
                    for (Purchase p : purchases) held.put(p.getPurchaseToken(), p);
                }
            }
            appListener.onPurchasesUpdated(result, purchases);
        };
    }

    /**
     * The context is ignored in this stub; the Play library keeps it to reach the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Only returns the builder in this stub, while the Play library records that pending
         * purchases are supported; build() below checks just the listener.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener");
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always reports OK on the next main-loop turn and never calls
        // onBillingServiceDisconnected, whereas the Play library connects to the Play Store
        // service and can fail or disconnect.
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        Map<String, ProductDetails> catalogue = readCatalogue();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            ProductDetails d = catalogue.get(p.productId);
            if (d != null && ProductType.INAPP.equals(p.productType)) found.add(d);
        }
        main.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        if (ProductType.INAPP.equals(params.productType)) {
            synchronized (held) {
                list.addAll(held.values());
            }
        }
        main.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.getPurchaseToken();
        boolean owned;
        synchronized (held) {
            owned = token != null && held.remove(token) != null;
        }
        BillingResult r = owned ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token: " + token);
        main.post(() -> l.onConsumeResponse(r, token));
    }

    /** Starts the flow (OK) and then ends it as cancelled by the user: nothing is charged. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<String> ids = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            ids.add(p.productDetails.getProductId());
        }
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED,
                "Purchase of " + ids + " cancelled: this build takes no payments"), null));
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /** Reads the catalogue: a JSON list of {"id", "price", "currency"}. */
    private static Map<String, ProductDetails> readCatalogue() {
        try (InputStream in = BillingClient.class.getClassLoader().getResourceAsStream(CATALOGUE)) {
            if (in == null) throw new IllegalStateException(CATALOGUE + " is not on the class path");
            JSONArray items = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Map<String, ProductDetails> map = new LinkedHashMap<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                String id = o.getString("id");
                map.put(id, new ProductDetails(id, o.getDouble("price"), o.getString("currency")));
            }
            return map;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + CATALOGUE, e);
        }
    }
}
