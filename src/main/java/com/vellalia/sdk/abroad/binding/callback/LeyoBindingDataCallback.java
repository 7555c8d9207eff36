/*
 * Delivers a LeyoBindingDataBean on success, or an error code and message on failure.
 */
package com.vellalia.sdk.abroad.binding.callback;

import com.vellalia.sdk.abroad.binding.bean.LeyoBindingDataBean;

public interface LeyoBindingDataCallback {
    void onFailed(String errorCode, String errorMessage);

    void onSuccess(LeyoBindingDataBean leyoBindingDataBean);
}
