/*
 * Receives the outcome of a record request: a LeyoRecordBean on success, or an error message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoRecordBean;

public interface LeyoRecordCallback {
    void onSuccess(LeyoRecordBean recordBean);

    void onFailed(String e);
}
