/*
 * Result of a record lookup: a loginMd5 string and a paid flag. Both are set once in the
 * constructor and, with no setters, can only be read back; toString prints both.
 */
package com.vellalia.sdk.abroad.gameData.bean;

public class LeyoRecordBean {
    private String loginMd5;
    private boolean isPay;
    public LeyoRecordBean(String loginMd5,boolean isPay){
        this.loginMd5 = loginMd5;
        this.isPay = isPay;
    }

    public String getLoginMd5() {
        return loginMd5;
    }

    public boolean isPay() {
        return isPay;
    }

    @Override
    public String toString() {
        return "LeyoRecordBean{" +
                "loginMd5='" + loginMd5 + '\'' +
                ", isPay=" + isPay +
                '}';
    }
}
