/*
 * Mutable holder for one piece of bound game data: its type, the game data string, a version and a
 * last-update time, read and written through plain getters and setters. toString renders all four
 * fields in one string.
 */
package com.vellalia.sdk.abroad.binding.bean;

import app.core.GameSdk;

public class LeyoBindingDataBean {
    private String bindingDataType;
    private String gameData;
    /**
     * Read through GameSdk.getInstance() when the bean is constructed, so each bean starts with
     * the SDK version current at that time until setVer overwrites it.
     */
    private String ver = GameSdk.getInstance().getSdkVersion();
    /**
     * Stays 0 until setLastTime is called.
     */
    private long lastTime;

    public String getBindingDataType() {
        return bindingDataType;
    }

    public String getGameData() {
        return gameData;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getVer() {
        return ver;
    }

    public void setBindingDataType(String bindingDataType) {
        this.bindingDataType = bindingDataType;
    }

    public void setGameData(String gameData) {
        this.gameData = gameData;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    @Override
    public String toString() {
        // bindingDataType is printed without quotes, unlike gameData and ver after it.
        return "LeyoBindingDataBean{" +
                "bindingDataType=" + bindingDataType +
                ", gameData='" + gameData + '\'' +
                ", ver='" + ver + '\'' +
                ", lastTime=" + lastTime +
                '}';
    }
}
