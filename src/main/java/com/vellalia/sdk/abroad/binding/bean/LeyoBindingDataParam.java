/*
 * Base request parameters holding uid and userId. They are built through a self-typed generic
 * builder, so subclass builders inherit setUid and setUserId and still return their own type from
 * chained calls.
 */
package com.vellalia.sdk.abroad.binding.bean;

public class LeyoBindingDataParam {
    public String uid;
    public String userId;

    LeyoBindingDataParam(Builder<?> builder) {
        this.uid = builder.uid;
        this.userId = builder.userId;
    }

    /**
     * T is the concrete builder subclass, so a chain such as new
     * LeyoBindingRequestDataParam.Builder().setUid(u).setThirdId(t) compiles without casts.
     */
    public static class Builder<T extends Builder<T>> {
        private String uid = "";
        private String userId = "";

        public Builder() {
        }

        public LeyoBindingDataParam build() {
            return new LeyoBindingDataParam(this);
        }

        public T setUid(String uid) {
            this.uid = uid;
            return self();
        }

        public T setUserId(String userId) {
            this.userId = userId;
            return self();
        }

        /**
         * The unchecked cast holds because each subclass here declares its own builder as T.
         */
        protected T self() {
            //noinspection unchecked
            return (T) this;
        }
    }
}
