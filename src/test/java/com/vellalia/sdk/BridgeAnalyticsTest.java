/*
 * Robolectric tests of the Unity bridge's fixed replies and of how its analytics calls reach each
 * vendor. The replies are read from UnityPlayer messages, and the vendor calls from Robolectric's
 * ShadowLog under the vendors' log tags. ThinkingData records are logged as JSON and searched
 * newest first.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.SdkTestSupport.backend;
import static support.SdkTestSupport.replyText;
import static support.SdkTestSupport.waitFor;

import android.app.Activity;

import app.core.GameSdk;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import support.SdkTestSupport;

/** Jobs 3 and 4: the fixed replies and the analytics calls of the Unity bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeAnalyticsTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh host activity.
        host = SdkTestSupport.freshHost();
    }

    @Test
    public void fixedRepliesAndChannel() throws Exception {
        LeyoBridgeUtil.getGMSwitch("Game", "OnGM");
        LeyoBridgeUtil.checkRealName("Game", "OnRealName");
        LeyoBridgeUtil.getChannel("Game", "OnChannel");

        // The GM switch always reads closed, the real-name check always succeeds, and the default
        // channel is Google Play.
        assertEquals("{\"open\":0}", replyText("Game.OnGM"));
        assertEquals("{\"result\":\"succeed\"}", replyText("Game.OnRealName"));
        assertEquals("Google Play", replyText("Game.OnChannel"));
        try {
            LeyoBridgeUtil.setChannel("Amazon");
            // Drops the earlier OnChannel reply so replyText reads the new one.
            UnityPlayer.clear();
            LeyoBridgeUtil.getChannel("Game", "OnChannel");
            assertEquals("Amazon", replyText("Game.OnChannel"));
        } finally {
            // Restores the default channel so other tests still see "Google Play".
            LeyoBridgeUtil.setChannel("Google Play");
        }
    }

    @Test
    public void analyticsReachTheirVendors() throws Exception {
        backend();
        LeyoBridgeUtil.initSDK("Game", "OnInit", host, "");
        // Init is asynchronous, so analytics calls wait until the SDK reports that it is
        // initialized.
        waitFor(() -> GameSdk.getInstance().isInitialized());

        LeyoBridgeUtil.setSuperProperties("{\"server\":\"s1\"}");
        LeyoBridgeUtil.setUserSet("{\"vip\":2}");
        LeyoBridgeUtil.setUserSetOnce("{\"first_level\":1}");
        LeyoBridgeUtil.trackEvent("battle_end", "{\"win\":true}");
        LeyoBridgeUtil.afLogEvent("af_level", "{\"level\":5}");
        LeyoBridgeUtil.firebaseEvent("fb_level", "{\"level\":5}");
        LeyoBridgeUtil.firebaseEvent("fb_empty", "");

        JSONObject battle = td("track", "battle_end");
        assertTrue(battle.getBoolean("win"));
        assertEquals("s1", battle.getString("server"));
        // The track record carries the super property set above and the bridge's Channel next to
        // the event's own field.
        assertEquals("Google Play", battle.getString("Channel"));
        assertEquals(2, td("user_set", null).getInt("vip"));
        assertEquals(1, td("user_setOnce", null).getInt("first_level"));
        // AppsFlyer receives the value 5 as the string "5", while Firebase logs it in map form.
        assertTrue(logs("AppsFlyer").contains("logEvent af_level {\"level\":\"5\"}"));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent fb_level {level=5}"));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent fb_empty {}"));
        // An event with empty params still reaches Firebase as an empty map, but nothing named
        // fb_empty reaches AppsFlyer.
        assertFalse(logs("AppsFlyer").toString().contains("fb_empty"));
    }

    /** Properties of the newest ThinkingData record of that type (and event name). */
    private static JSONObject td(String type, String event) throws Exception {
        List<String> records = logs("ThinkingData");
        // Walks from the end so the newest matching record wins.
        for (int i = records.size() - 1; i >= 0; i--) {
            JSONObject record = new JSONObject(records.get(i));
            // A null event matches any record of the type; user_set records are looked up that
            // way.
            if (type.equals(record.getString("#type")) && (event == null || event.equals(record.optString("#event_name")))) {
                return record.getJSONObject("properties");
            }
        }
        // The message lists every ThinkingData record to show what was logged instead.
        throw new AssertionError("no ThinkingData " + type + " " + event + " in " + records);
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Collects just the message text of each log entry under the tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
