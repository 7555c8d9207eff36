package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoQueryOrderCallback {
    /**
     * jsonString is {"data":[...]}, the verified orders not yet consumed.
     */
    void onResult(String jsonString);
}
