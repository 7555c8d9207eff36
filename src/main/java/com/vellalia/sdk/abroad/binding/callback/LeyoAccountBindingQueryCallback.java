/*
 * Binding query result: a LeyoBindingQueryBean on success, otherwise an error code and message.
 */
package com.vellalia.sdk.abroad.binding.callback;

import com.vellalia.sdk.abroad.binding.bean.LeyoBindingQueryBean;

public interface LeyoAccountBindingQueryCallback {

    void onFailed(String errorCode, String errorMessage);

    void onSuccess(LeyoBindingQueryBean bean);
}
