package com.vellalia.sdk.abroad.login.callback;

/**
 * Result of a Facebook or Google sign-in, before the game server login.
 */
public interface LeyoThirdPartyLoginCallback {
    void onLoginSuccess(String third_id);

    void onLoginFailed(String msg);
}
