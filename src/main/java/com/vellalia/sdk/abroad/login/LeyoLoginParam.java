/*
 * Holds login request options: a numeric loginType, a uid and a Google server client id. Because
 * the constructor is private, instances are built only through the nested Builder.
 */
package com.vellalia.sdk.abroad.login;

public class LeyoLoginParam {
    public int loginType;
    public String uid;
    public String googleServerClientId;

    private LeyoLoginParam(Builder builder){
        this.loginType = builder.loginType;
        this.uid = builder.uid;
        this.googleServerClientId = builder.googleServerClientId;
    }

    public static class Builder{
        /**
         * Defaults to 1 when setLoginType is never called; uid and the client id default to empty
         * strings instead of null.
         */
        private int loginType = 1;
        private String uid = "";
        private String googleServerClientId = "";
        public Builder setLoginType(int loginType){
            this.loginType = loginType;
            return this;
        }
        public Builder setUid(String uid){
            this.uid = uid;
            return this;
        }
        public Builder setGoogleServerClientId(String googleServerClientId){
            this.googleServerClientId = googleServerClientId;
            return this;
        }
        public LeyoLoginParam build(){
            return new LeyoLoginParam(this);
        }
    }
}
