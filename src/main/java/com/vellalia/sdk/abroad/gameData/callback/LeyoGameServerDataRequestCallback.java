/*
 * Delivers stored game data as a LeyoRequestDataBean, or a failure message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;

public interface LeyoGameServerDataRequestCallback {
    void onSuccess(LeyoRequestDataBean bean);

    void onFailed(String msg);
}
