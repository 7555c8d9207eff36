/*
 * Stand-in for the attribution SDK's entry point: nothing is sent over the network. start
 * succeeds for a non-empty dev key (fails otherwise), every event is written to the log under tag
 * "AppsFlyer" and acknowledged, and the device's id is made once and kept in SharedPreferences.
 * Listeners are answered on the main looper.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class AppsFlyerLib {
    public static final String TAG = "AppsFlyer";
    /** Error code given to start when no dev key is known. */
    public static final int NO_DEV_KEY = 41;
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private final Handler main = new Handler(Looper.getMainLooper());

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean debugLog;
    private String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** Keeps the dev key and the conversion listener for start. */
    public synchronized AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    /** Starts with the given key, or the one from init; an empty key answers onError. */
    public void start(Context context, String key, AppsFlyerRequestListener listener) {
        synchronized (this) {
            if (!TextUtils.isEmpty(key)) devKey = key;
        }
        boolean ok = !TextUtils.isEmpty(devKey);
        if (ok) Log.i(TAG, "start uid=" + getAppsFlyerUID(context));
        else Log.e(TAG, "start failed: dev key is empty");
        if (listener != null) main.post(() -> {
            if (ok) listener.onSuccess();
            else listener.onError(NO_DEV_KEY, "dev key is empty");
        });
    }

    /** Writes "logEvent name {values as JSON}" to the log and answers onSuccess. */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        JSONObject values = new JSONObject(eventValues == null ? new HashMap<>() : eventValues);
        Log.i(TAG, "logEvent " + eventName + " " + values);
        if (listener != null) main.post(listener::onSuccess);
    }

    /** The id made on first use ("millis-random") and kept in SharedPreferences. */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer_stub", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong() % 10_000_000_000_000_000L);
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public synchronized void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public synchronized void setCustomerUserId(String id) {
        customerUserId = id;
    }
}
