/*
 * Mutable holder for a login response: uid, thirdId, userId, a token, a ban flag, a curTimes value
 * and a status code. Each field has a getter and a setter, and toString prints all of them, the
 * token included.
 */
package com.vellalia.sdk.abroad.login.bean;

public class LeyoLoginResult {
    private String uid;
    private String thirdId;
    private String userId;
    private String token;
    private int isBan;//是否被封号
    private long curTimes;
    private int status;
    /**
     * Leaves every string null and every number 0, so the caller fills the object through the
     * setters.
     */
    public LeyoLoginResult(){

    }
    /**
     * Sets only userId, isBan, curTimes and status; uid, thirdId and token stay null until their
     * setters run.
     */
    public LeyoLoginResult(String userId, int isBan, long curTimes, int status) {
        this.userId = userId;
        this.isBan = isBan;
        this.curTimes = curTimes;
        this.status = status;
    }

    public long getCurTimes() {
        return curTimes;
    }

    public int getIsBan() {
        return isBan;
    }

    public int getStatus() {
        return status;
    }

    public String getThirdId() {
        return thirdId;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setCurTimes(long curTimes) {
        this.curTimes = curTimes;
    }

    public void setIsBan(int isBan) {
        this.isBan = isBan;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "LeyoLoginResult{" +
                "uid='" + uid + '\'' +
                ", thirdId='" + thirdId + '\'' +
                ", userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", isBan=" + isBan +
                ", curTimes=" + curTimes +
                ", status=" + status +
                '}';
    }
}
