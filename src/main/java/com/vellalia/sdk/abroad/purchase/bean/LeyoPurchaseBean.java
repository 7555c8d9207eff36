/*
 * Holds one purchase record: the constructor takes all six values at once, and the getters only
 * read them back, since no setter exists.
 */
package com.vellalia.sdk.abroad.purchase.bean;

/**
 * <pre>
 *     desc   : 商品购买信息Bean
 * </pre>
 */

public class LeyoPurchaseBean {

    private String productId;
    private String orderId;
    private double payAmount;
    private boolean isTest;
    /**
     * Kept as a raw string beside the signature; nothing here parses or checks either one.
     */
    private String originalJson;
    private String signature;

    /**
     * Values are stored as given, with no null or range checks, so a null id stays null.
     */
    public LeyoPurchaseBean(String productId, String orderId, double payAmount,
                            boolean isTest, String originalJson, String signature) {

        this.productId = productId;
        this.orderId = orderId;
        this.payAmount = payAmount;
        this.isTest = isTest;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public String getProductId() {
        return productId;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isTest() {
        return isTest;
    }

    @Override
    public String toString() {

        // Strings are wrapped in single quotes but the amount and flag are not; a null field
        // prints as null.
        return "LeyoPurchaseBean{" +
                "productId='" + productId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", payAmount=" + payAmount +
                ", isTest=" + isTest +
                ", originalJson='" + originalJson + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
