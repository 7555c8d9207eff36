package com.vellalia.sdk.abroad.email.callback;

public interface LeyoEmailInfoCallback {
    /**
     * emails is the user's mail list, a JSON array as text.
     */
    void onSuccess(String emails);

    void onFailed(String msg);
}
