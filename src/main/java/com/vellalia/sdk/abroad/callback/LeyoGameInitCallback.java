package com.vellalia.sdk.abroad.callback;

public interface LeyoGameInitCallback {
    /**
     * SDK init result
     */
    void onInitialized(boolean result);
}
