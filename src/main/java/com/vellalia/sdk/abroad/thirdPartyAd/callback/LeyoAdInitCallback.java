/*
 * Callback that receives a single boolean result of ad initialization through onInitialized.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

public interface LeyoAdInitCallback {
    /**
     * ad init result
     */
    void onInitialized(boolean result);
}
