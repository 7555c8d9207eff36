/*
 * Describes one purchase request (product id, price and extra info), which LeyoPurchase.pay reads
 * field by field. The constructor is private, so instances are built only through the nested
 * Builder, where unset fields default to empty strings and a price of 0.
 */
package com.vellalia.sdk.abroad.purchase;

public class LeyoPurchaseParam {
    public String productId;
    public double price;
    public String extraInfo;
    private LeyoPurchaseParam(Builder builder){
        this.productId = builder.productId;
        this.price = builder.price;
        this.extraInfo = builder.extraInfo;
    }

    public static class Builder{
        private String productId = "";
        private double price = 0;
        private String extraInfo = "";
        public Builder setProductId(String productId){
            this.productId = productId;
            return this;
        }
        public Builder setPrice(double price){
            this.price = price;
            return this;
        }
        public Builder setExtraInfo(String extraInfo){
            this.extraInfo = extraInfo;
            return this;
        }
        public LeyoPurchaseParam build(){
            return new LeyoPurchaseParam(this);
        }
    }
}
