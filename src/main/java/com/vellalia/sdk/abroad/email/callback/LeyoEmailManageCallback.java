/*
 * Reports whether an email request succeeded, or why it failed.
 */
package com.vellalia.sdk.abroad.email.callback;

public interface LeyoEmailManageCallback {
    void onSuccess();

    void onFailed(String msg);
}
