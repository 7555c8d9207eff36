package com.vellalia.sdk.abroad.gameData.bean;

/**
 * Stored game data with its version and the server's save time.
 */
public class LeyoRequestDataBean {
    private String gameData;
    private String ver;
    private long lastTime;

    public LeyoRequestDataBean(String gameData, String ver, long lastTime) {
        this.gameData = gameData;
        this.ver = ver;
        this.lastTime = lastTime;
    }

    public String getGameData() {
        return gameData;
    }

    public String getVer() {
        return ver;
    }

    public long getLastTime() {
        return lastTime;
    }
}
