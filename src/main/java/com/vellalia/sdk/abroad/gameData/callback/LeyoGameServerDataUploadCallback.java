/*
 * Delivers an upload's LeyoUploadDataBean with the save time, or a failure.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;

public interface LeyoGameServerDataUploadCallback {
    void onSuccess(LeyoUploadDataBean bean);

    void onFailed(String msg);
}
