/*
 * Immutable result of a binding query, handed to LeyoAccountBindingQueryCallback.onSuccess. It
 * holds whether the account is bound plus uid, userId, thirdId and thirdType, all set once in the
 * constructor and read back through getters.
 */
package com.vellalia.sdk.abroad.binding.bean;

public class LeyoBindingQueryBean {

    private boolean isBind;
    private String uid;
    private String userId;
    private String thirdId;
    private int thirdType;

    /**
     * No null checks are made; each string field keeps whatever the caller passes.
     */
    public LeyoBindingQueryBean(boolean isBind, String uid, String userId, String thirdId, int thirdType) {
        this.isBind = isBind;
        this.uid = uid;
        this.userId = userId;
        this.thirdId = thirdId;
        this.thirdType = thirdType;
    }

    public String getThirdId() {
        return thirdId;
    }

    public int getThirdType() {
        return thirdType;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isBind() {
        return isBind;
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes, so a null value appears as 'null' inside quotes.
        return "LeyoBindingQueryBean{" +
                "isBind=" + isBind +
                ", uid='" + uid + '\'' +
                ", userId='" + userId + '\'' +
                ", thirdId='" + thirdId + '\'' +
                ", thirdType=" + thirdType +
                '}';
    }
}
