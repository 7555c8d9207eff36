/*
 * Stand-in for the analytics SDK's configuration: holds the app id, server URL and mode for the
 * stand-in ThinkingAnalyticsSDK (which sends nothing to the server).
 */
package cn.thinkingdata.analytics;

import android.content.Context;

public class TDConfig {
    public enum ModeEnum { NORMAL, DEBUG }

    final Context context;
    final String appId;
    final String serverUrl;
    ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }

    public TDConfig setMode(ModeEnum mode) {
        this.mode = mode;
        return this;
    }
}
