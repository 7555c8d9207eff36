/*
 * Upload parameters adding a version and the game data string to the inherited uid and userId. The
 * version defaults to the SDK version and can be overridden with setVer.
 */
package com.vellalia.sdk.abroad.binding.bean;

import app.core.GameSdk;

public class LeyoBindingUploadDataParam extends LeyoBindingDataParam {
    public String ver;
    public String gameData;

    /**
     * Private constructor; only the nested Builder creates instances.
     */
    private LeyoBindingUploadDataParam(Builder builder) {
        super(builder);
        this.ver = builder.ver;
        this.gameData = builder.gameData;
    }


    public static class Builder extends LeyoBindingDataParam.Builder<Builder> {

        /**
         * Read when the Builder is created, not when build() runs, so a builder created before a
         * version change keeps the older value.
         */
        private String ver = GameSdk.getInstance().getSdkVersion();
        private String gameData = "";

        public Builder() {
        }

        public Builder setGameData(String gameData) {
            this.gameData = gameData;
            return this;
        }

        public Builder setVer(String ver) {
            this.ver = ver;
            return this;
        }

        @Override
        public LeyoBindingUploadDataParam build() {
            return new LeyoBindingUploadDataParam(this);
        }
    }
}
