/*
 * Delete-data request parameters carrying only the inherited uid and userId; its builder overrides
 * build() to return this subtype.
 */
package com.vellalia.sdk.abroad.binding.bean;

public class LeyoBindingDeleteDataParam extends LeyoBindingDataParam {

    /**
     * Private, so instances come only from the nested Builder.
     */
    private LeyoBindingDeleteDataParam(Builder builder) {
        super(builder);
    }

    public static class Builder extends LeyoBindingDataParam.Builder<Builder> {

        public Builder() {
        }

        @Override
        public LeyoBindingDeleteDataParam build() {
            return new LeyoBindingDeleteDataParam(this);
        }
    }
}
