/*
 * Parameters for a game data version lookup. They hold the inherited uid and userId plus thirdId
 * and type, which default to an empty string and 1.
 */
package com.vellalia.sdk.abroad.binding.bean;

public class LeyoGetGameDataVersionParam extends LeyoBindingDataParam {
    public String thirdId;
    public int type;

    LeyoGetGameDataVersionParam(Builder builder) {
        super(builder);
        this.thirdId = builder.thirdId;
        this.type = builder.type;
    }

    public static class Builder extends LeyoBindingDataParam.Builder<Builder> {
        private String thirdId = "";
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


        /**
         * Covariant override, so build() on this builder returns this subtype rather than the base
         * LeyoBindingDataParam.
         */
        @Override
        public LeyoGetGameDataVersionParam build() {
            return new LeyoGetGameDataVersionParam(this);
        }
    }
}
