/*
 * Holds the three values for an account-binding request (uid, thirdId and thirdType). They are set
 * through a chainable builder and copied into public fields when build() runs.
 */
package com.vellalia.sdk.abroad.binding.bean;

public class LeyoBindingAccountParam {

    public String uid;
    public String thirdId;
    public int thirdType;

    /**
     * Package-private, so callers outside this package must go through Builder.build(); the
     * builder's current values are copied once at that moment.
     */
    LeyoBindingAccountParam(Builder builder) {
        this.uid = builder.uid;
        this.thirdId = builder.thirdId;
        this.thirdType = builder.thirdType;
    }

    public static class Builder {
        /**
         * Unset strings default to empty rather than null, and thirdType defaults to 1 when
         * setThirdType is never called.
         */
        private String uid = "";
        private String thirdId = "";
        private int thirdType = 1;

        public Builder() {
        }

        public LeyoBindingAccountParam build() {
            return new LeyoBindingAccountParam(this);
        }

        public Builder setThirdId(String thirdId) {
            this.thirdId = thirdId;
            return this;
        }

        public Builder setThirdType(int thirdType) {
            this.thirdType = thirdType;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }
    }
}
