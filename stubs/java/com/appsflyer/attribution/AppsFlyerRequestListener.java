/*
 * Stand-in for the attribution SDK's request listener: told whether a start or an event was
 * accepted by the stand-in library (which answers on the main looper).
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
