/*
 * Holds the parameters of one analytics event: a type, a revenue amount and a third-party user id.
 * Instances come from the nested Builder, which starts the fields at an empty string, 0.00 and an
 * empty string. The constructor is package-private, so code outside this package must use the
 * Builder.
 */
package com.vellalia.sdk.abroad.event;

public class LeyoEventParam {
    public String eventType;
    public double revenue;
    public String thirdUserId;
    LeyoEventParam(Builder builder){
        this.eventType = builder.eventType;
        this.revenue = builder.revenue;
        this.thirdUserId = builder.thirdUserId;
    }

    public static class Builder{
        private String eventType = "";
        private double revenue = 0.00;
        private String thirdUserId = "";
        public Builder setEventType(String eventType){
            this.eventType = eventType;
            return this;
        }
        public Builder setRevenue(double revenue){
            this.revenue = revenue;
            return this;
        }
        public Builder setThirdUserId(String thirdUserId){
            this.thirdUserId = thirdUserId;
            return this;
        }
        public LeyoEventParam build(){
            return new LeyoEventParam(this);
        }
    }
}
