package com.vellalia.sdk.abroad.gameData.bean;

/**
 * Result of an upload: the server's save time.
 */
public class LeyoUploadDataBean {
    private long lastTime;

    public LeyoUploadDataBean(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getLastTime() {
        return lastTime;
    }
}
