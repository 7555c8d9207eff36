package com.vellalia.sdk.abroad.gameData.callback;

public interface LeyoConfigsCallback {
    /**
     * data is the server's public key text, xmlKey the second config value.
     */
    void onSuccess(String data, String xmlKey);

    void onFailed(String msg);
}
