/*
 * Receives a login result, or a code: -1 locally, else the server status.
 */
package com.vellalia.sdk.abroad.login.callback;

import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;

public interface LeyoLoginCallback {
    void onLoginSuccess(LeyoLoginResult result);

    void onLoginFailed(int errCode, String errMsg);
}
