/*
 * Reports whether deleting stored game data succeeded, or why not.
 */
package com.vellalia.sdk.abroad.gameData.callback;

public interface LeyoGameServerDataDeleteCallback {
    void onSuccess();

    void onFailed(String msg);
}
