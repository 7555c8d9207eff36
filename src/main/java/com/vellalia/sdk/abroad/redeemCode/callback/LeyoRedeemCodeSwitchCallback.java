package com.vellalia.sdk.abroad.redeemCode.callback;

public interface LeyoRedeemCodeSwitchCallback {
    /**
     * open is the server's switch, 0 on any failure.
     */
    void onResult(int open);
}
