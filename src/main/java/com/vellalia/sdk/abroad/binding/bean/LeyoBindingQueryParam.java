/*
 * Parameters for a binding query: uid, thirdId and an integer type. They are filled by a chainable
 * builder and copied into public fields by build().
 */
package com.vellalia.sdk.abroad.binding.bean;

public class LeyoBindingQueryParam {

    public String uid;
    public String thirdId;
    public int type;

    /**
     * Package-private constructor; code outside this package gets instances through
     * Builder.build().
     */
    LeyoBindingQueryParam(Builder builder) {
        this.uid = builder.uid;
        this.thirdId = builder.thirdId;
        this.type = builder.type;
    }

    public static class Builder {
        /**
         * Same defaults as LeyoBindingAccountParam: empty strings and type 1, so a builder with no
         * setters called still yields non-null strings.
         */
        private String uid = "";
        private String thirdId = "";
        private int type = 1;

        public Builder() {
        }

        public LeyoBindingQueryParam build() {
            return new LeyoBindingQueryParam(this);
        }

        public Builder setThirdId(String thirdId) {
            this.thirdId = thirdId;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }
    }
}
