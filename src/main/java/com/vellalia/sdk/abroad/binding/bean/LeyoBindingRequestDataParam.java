/*
 * Request-data parameters that add thirdId and type to the inherited uid and userId. The builder
 * passes itself as the base builder's type argument, so inherited and own setters chain in any
 * order.
 */
package com.vellalia.sdk.abroad.binding.bean;

public class LeyoBindingRequestDataParam extends LeyoBindingDataParam {
    public String thirdId;
    public int type;

    LeyoBindingRequestDataParam(Builder builder) {
        // super copies uid and userId from the same builder before the two subclass fields are
        // copied.
        super(builder);
        this.thirdId = builder.thirdId;
        this.type = builder.type;
    }

    public static class Builder extends LeyoBindingDataParam.Builder<Builder> {
        private String thirdId = "";
        /**
         * Defaults to 1 when setType is never called.
         */
        private int type = 1;

        public Builder() {
        }

        public Builder setThirdId(String thirdId) {
            this.thirdId = thirdId;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }


        @Override
        public LeyoBindingRequestDataParam build() {
            return new LeyoBindingRequestDataParam(this);
        }
    }

}
