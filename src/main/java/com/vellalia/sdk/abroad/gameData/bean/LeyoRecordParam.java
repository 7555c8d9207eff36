/*
 * Carries a loginMd5 string and a paid flag for a record request. The constructor is private, so
 * instances are built only through the nested Builder, where isPay defaults to false and loginMd5
 * stays null if it is never set.
 */
package com.vellalia.sdk.abroad.gameData.bean;

public class LeyoRecordParam {
    public String mLoginMd5;
    public boolean mIsPay;
    private LeyoRecordParam(Builder builder){
        this.mLoginMd5 = builder.loginMd5;
        this.mIsPay = builder.isPay;
    }

    public static class Builder{
        private String loginMd5;
        private boolean isPay = false;
        public Builder setLoginMd5(String loginMd5){
            this.loginMd5 = loginMd5;
            return this;
        }
        public Builder isPay(boolean isPay){
            this.isPay = isPay;
            return this;
        }

        public LeyoRecordParam build(){
            return new LeyoRecordParam(this);
        }
    }
}
