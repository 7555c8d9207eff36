/*
 * Checks reward video through the bridge and the MAX ad layer. A ready ad must answer started,
 * finished and closed, report its revenue to the ads endpoint, and load the next ad on closing.
 * With no ad ready, the call must fail at once and start a load. setUp fixes MaxAd.revenue at
 * 0.002, so every ecpm check expects the string "0.002".
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static support.SdkTestSupport.backend;
import static support.SdkTestSupport.initAndLogin;
import static support.SdkTestSupport.waitFor;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.unity3d.player.UnityPlayer;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import support.SdkTestSupport;

/** Job 8: reward video through the Unity bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeRewardVideoTest {
    private static final String ADS = "/api/v2.user/ads";
    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = SdkTestSupport.freshHost();
        // Static revenue that every ad shown in these tests reports; the ecpm fields must carry it
        // as "0.002".
        MaxAd.revenue = 0.002;
    }

    @Test
    public void rewardVideoPlaysThroughAndTheAdsEventReachesTheBackend() throws Exception {
        String userId = initAndLogin(host).getString("userId");
        // Showing needs a loaded ad, so the test waits until LeyoMax reports one ready.
        waitFor(() -> LeyoMax.getInstance().isRewardVideoAdReady());
        int adsEvents = adsEvents();

        List<JSONObject> first = show();
        waitFor(() -> adsEvents() > adsEvents);
        // get(adsEvents) picks the first ads request made after the count was taken; with 2
        // before, that is index 2.
        JSONObject event = backend().requests(ADS).get(adsEvents);
        assertEquals("0.002", event.getString("ecpm"));
        assertEquals(userId, event.getString("user_id"));
        // Each reply carries the ad's own revenue, the first ad's too.
        for (JSONObject reply : first) {
            assertEquals("0.002", reply.getString("ecpm"));
            assertEquals("0", reply.getString("code"));
        }

        // Closing preloads the next ad.
        waitFor(() -> LeyoMax.getInstance().isRewardVideoAdReady());
        for (JSONObject reply : show()) {
            assertEquals("0.002", reply.getString("ecpm"));
        }
    }

    @Test
    public void withNoAdLoadedTheCallFailsAtOnceAndStartsALoadForTheNextCall() throws Exception {
        LeyoBridgeUtil.initSDK("Game", "OnInit", host, "");
        LeyoBridgeUtil.showRewardVideoAd("Game", "OnReward", "level_end");

        // The failure answer is read right after the call, without waiting, and must carry ecpm
        // "0" and code "-1".
        JSONObject failed = new JSONObject(SdkTestSupport.last("Game.OnReward"));
        assertEquals("ad_reward_failed", failed.getString("result"));
        assertEquals("0", failed.getString("ecpm"));
        assertEquals("-1", failed.getString("code"));
        waitFor(() -> LeyoMax.getInstance().isRewardVideoAdReady());
        // Exactly one OnReward message must exist, so the load started by the failed call must not
        // answer Unity by itself.
        assertEquals(1, UnityPlayer.messages().stream().filter(m -> m.startsWith("Game.OnReward")).count());
        assertEquals("ad_reward_started", show().get(0).getString("result"));
    }

    private static int adsEvents() {
        return backend().requests(ADS).size();
    }

    /** Shows a reward video and returns its replies: started, finished, closed. */
    private static List<JSONObject> show() throws Exception {
        // Clearing first means the messages scanned below belong only to this show.
        UnityPlayer.clear();
        LeyoBridgeUtil.showRewardVideoAd("Game", "OnReward", "level_end");
        waitFor(() -> String.valueOf(SdkTestSupport.last("Game.OnReward")).contains("ad_reward_closed"));
        List<JSONObject> replies = new ArrayList<>();
        for (String message : UnityPlayer.messages()) {
            // Messages read as "Object.Method: json"; the prefix, including its colon and space,
            // is stripped before parsing.
            if (message.startsWith("Game.OnReward: ")) {
                replies.add(new JSONObject(message.substring("Game.OnReward: ".length())));
            }
        }
        // Exactly three answers in this order; an extra or missing one fails here.
        assertEquals(3, replies.size());
        String[] expected = {"ad_reward_started", "ad_reward_finished", "ad_reward_closed"};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], replies.get(i).getString("result"));
        }
        return replies;
    }
}
