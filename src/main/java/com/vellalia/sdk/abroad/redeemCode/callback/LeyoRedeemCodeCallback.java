package com.vellalia.sdk.abroad.redeemCode.callback;

public interface LeyoRedeemCodeCallback {
    /**
     * data is the code's rewards, a JSON array as text.
     */
    void onSuccess(String data);

    void onFailed(String errCode, String errMsg);
}
