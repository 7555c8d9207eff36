/*
 * Stand-in for the analytics SDK: instead of uploading, each event and profile change is written
 * to the log under tag "ThinkingData" as one JSON object. Super properties are merged into every
 * event (event properties win); the user profile is kept in SharedPreferences so user_set
 * overwrites and user_setOnce keeps the first value; the distinct id is a UUID made once and kept
 * there too. Auto-track sends ta_app_install (once per install) and ta_app_start when enabled.
 */
package cn.thinkingdata.analytics;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    public static final String TAG = "ThinkingData";

    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH }

    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();
    private static boolean trackLog;

    private final TDConfig config;
    private final SharedPreferences sp;
    private final JSONObject superProperties = new JSONObject();
    private int thirdPartySharing;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        this.sp = config.context.getSharedPreferences("thinkingdata_stub_" + config.appId, 0);
    }

    /** One instance per app id (a new one if the config comes from another context). */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = INSTANCES.get(config.appId);
        if (sdk == null || sdk.config.context != config.context) {
            sdk = new ThinkingAnalyticsSDK(config);
            INSTANCES.put(config.appId, sdk);
        }
        return sdk;
    }

    /** Kept only; the stand-in always writes its events to the log. */
    public static synchronized void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public synchronized void enableThirdPartySharing(int types) {
        thirdPartySharing = types;
    }

    public synchronized String getDistinctId() {
        return storedId("distinct_id");
    }

    /** ANDROID_ID, or a UUID kept in SharedPreferences when there is none. */
    public synchronized String getDeviceId() {
        String id = Settings.Secure.getString(config.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? storedId("device_id") : id;
    }

    /** Adds the properties to (or replaces them in) the set merged into every event. */
    public synchronized void setSuperProperties(JSONObject properties) {
        if (properties == null) return;
        try {
            copy(properties, superProperties);
        } catch (JSONException e) {
            Log.e(TAG, "setSuperProperties: " + e);
        }
    }

    public synchronized void enableAutoTrack(List<AutoTrackEventType> types) {
        if (types.contains(AutoTrackEventType.APP_INSTALL) && !sp.getBoolean("installed", false)) {
            sp.edit().putBoolean("installed", true).apply();
            track("ta_app_install", null);
        }
        if (types.contains(AutoTrackEventType.APP_START)) track("ta_app_start", null);
    }

    /** Logs {"#type":"track","#event_name",...,"properties":{super + given}}. */
    public synchronized void track(String eventName, JSONObject properties) {
        try {
            JSONObject merged = copy(superProperties, new JSONObject());
            if (properties != null) copy(properties, merged);
            send("track", eventName, merged);
        } catch (JSONException e) {
            Log.e(TAG, "track " + eventName + ": " + e);
        }
    }

    public synchronized void user_set(JSONObject properties) {
        updateProfile("user_set", properties, true);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        updateProfile("user_setOnce", properties, false);
    }

    /** Applies the properties to the stored profile and logs the keys that changed. */
    private void updateProfile(String type, JSONObject properties, boolean overwrite) {
        if (properties == null) return;
        try {
            JSONObject profile = new JSONObject(sp.getString("profile", "{}"));
            JSONObject applied = new JSONObject();
            for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
                String key = it.next();
                if (overwrite || !profile.has(key)) applied.put(key, properties.get(key));
            }
            sp.edit().putString("profile", copy(applied, profile).toString()).apply();
            send(type, null, applied);
        } catch (JSONException e) {
            Log.e(TAG, type + ": " + e);
        }
    }

    /** Writes one record (what would be uploaded) to the log. */
    private void send(String type, String eventName, JSONObject properties) throws JSONException {
        JSONObject record = new JSONObject()
                .put("#type", type)
                .putOpt("#event_name", eventName)
                .put("#app_id", config.appId)
                .put("#distinct_id", getDistinctId())
                .put("#time", System.currentTimeMillis())
                .put("properties", properties);
        Log.i(TAG, record.toString());
    }

    private String storedId(String key) {
        String id = sp.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(key, id).apply();
        }
        return id;
    }

    private static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            to.put(key, from.get(key));
        }
        return to;
    }
}
