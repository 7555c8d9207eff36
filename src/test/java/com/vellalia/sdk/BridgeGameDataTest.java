/*
 * Robolectric tests of the backend-backed bridge calls for redeem codes, cloud save, account
 * binding and the login record. Each test uses a new random ANDROID_ID, so the backend sees a new
 * user with no used codes, saves, bindings or records. Each call clears earlier Unity messages,
 * then waits for the reply to Game.On and compares its JSON. The binding tests also read the
 * bodies the test backend received, to check the third_type actually sent.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.SdkTestSupport.backend;
import static support.SdkTestSupport.initAndLogin;
import static support.SdkTestSupport.reply;
import static support.SdkTestSupport.waitFor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import support.SdkTestSupport;

/** Jobs 9-12 through the Unity bridge: redeem codes, cloud save, account binding, login record. */
@RunWith(RobolectricTestRunner.class)
public class BridgeGameDataTest {
    private Activity host;
    private JSONObject login;

    /** A device of its own, so per-user state on the backend (codes used, saves, records) starts empty. */
    @Before
    public void setUp() throws Exception {
        host = SdkTestSupport.freshHost();
        // The random id makes each run a new device, so state kept by the backend from earlier
        // tests does not leak in.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "device-" + UUID.randomUUID());
    }

    private void start() throws Exception {
        login = initAndLogin(host);
        // The later calls need a logged-in user, so a failed login stops the test here.
        assertEquals("succeed", login.getString("result"));
    }

    /** Forgets earlier Unity messages, makes the call and waits for its reply to Game.On. */
    private static JSONObject ask(Runnable call) throws Exception {
        // Clearing first keeps a stale reply from an earlier call from being taken as this call's
        // reply.
        UnityPlayer.clear();
        call.run();
        return reply("Game.On");
    }

    @Test
    public void redeemCodesAnswerTheSwitchTheRewardsAndTheBackendsRefusal() throws Exception {
        start();

        // The bridge adds result to the manager's open flag; this backend reports the switch as
        // open (1).
        assertEquals("{\"result\":\"succeed\",\"open\":1}", ask(() -> LeyoBridgeUtil.redeemCodeSwitch("Game", "On")).toString());

        JSONObject used = ask(() -> LeyoBridgeUtil.useRedeemCode("Game", "On", "GEMPACK"));
        assertEquals("succeed", used.getString("result"));
        // On success the bridge sets code "0" and passes the reward array under data.
        assertEquals("0", used.getString("code"));
        assertEquals(new JSONArray("[{\"item\":\"gem\",\"count\":50},{\"item\":\"energy\",\"count\":10}]").toString(),
                used.getJSONArray("data").toString());

        JSONObject unknown = ask(() -> LeyoBridgeUtil.useRedeemCode("Game", "On", "NO-SUCH-CODE"));
        assertEquals("failed", unknown.getString("result"));
        // The backend's status 404 and message pass through the manager unchanged.
        assertEquals("404", unknown.getString("code"));
        assertEquals("invalid redeem code", unknown.getString("msg"));
    }

    @Test
    public void cloudSaveGivesBackWhatWasUploadedUntilDeleted() throws Exception {
        start();

        JSONObject plain = ask(() -> LeyoBridgeUtil.uploadGameData("Game", "On", "{\"level\":1}"));
        assertEquals("succeed", plain.getString("result"));
        // The stored text comes back exactly as uploaded.
        assertEquals("{\"level\":1}", ask(() -> LeyoBridgeUtil.requestGameData("Game", "On")).getString("gameData"));

        JSONObject versioned = ask(() -> LeyoBridgeUtil.uploadGameDataByVer("Game", "On", "{\"level\":2}", "7"));
        assertEquals("succeed", versioned.getString("result"));
        assertEquals("7", versioned.getString("ver"));
        JSONObject fetched = ask(() -> LeyoBridgeUtil.requestGameData("Game", "On"));
        assertEquals("succeed", fetched.getString("result"));
        assertEquals("{\"level\":2}", fetched.getString("gameData"));
        assertEquals("7", fetched.getString("ver"));
        // The fetch returns the same last_time the versioned upload reported, showing both
        // describe the same save.
        assertEquals(versioned.getLong("last_time"), fetched.getLong("last_time"));

        assertEquals("succeed", ask(() -> LeyoBridgeUtil.deleteGameData("Game", "On")).getString("result"));
        // Once the save is deleted, a fetch fails instead of returning empty data.
        assertEquals("failed", ask(() -> LeyoBridgeUtil.requestGameData("Game", "On")).getString("result"));
    }

    @Test
    public void bindingOnQueryingAndChangingAFacebookAccount() throws Exception {
        start();
        String facebookId = "fb-" + UUID.randomUUID();
        // A current Facebook token supplies the third_id that bindOn sends for type 2.
        AccessToken.setCurrentAccessToken(new AccessToken(facebookId)); // signed in with Facebook already

        JSONObject bound = ask(() -> LeyoBridgeUtil.bindOn("2", "Game", "On"));
        assertEquals("succeed", bound.getString("result"));
        assertTrue(bound.getBoolean("isBind"));
        assertEquals(facebookId, bound.getString("third_id"));
        assertEquals(2, bound.getInt("third_type"));

        JSONObject query = ask(() -> LeyoBridgeUtil.bindQuery("2", "Game", "On"));
        assertEquals("succeed", query.getString("result"));
        assertTrue(query.getBoolean("isBind"));
        // The query finds the binding just made, with the same uid and user_id.
        assertEquals(bound.getString("uid"), query.getString("uid"));
        assertEquals(bound.getString("user_id"), query.getString("user_id"));

        // the backend only changes a binding that exists
        assertEquals("succeed", ask(() -> LeyoBridgeUtil.bindChange("2", "Game", "On")).getString("result"));
        // The request log is filtered by this run's Facebook id, since the backend records
        // requests from every test.
        JSONObject changed = backend().requests("/api/v2.Third/bind_change").stream()
                .filter(r -> facebookId.equals(r.optString("third_id"))).findFirst().orElseThrow();
        assertEquals(2, changed.getInt("third_type"));
    }

    @Test
    public void aGoogleLoginTypeFourIsBoundAsThirdTypeOne() throws Exception {
        String email = "player-" + UUID.randomUUID() + "@gmail.com";
        // The Google account must exist before login, because bindOn reads the email from the
        // AccountManager.
        shadowOf(AccountManager.get(host)).addAccount(new Account(email, "com.google"));
        start();

        JSONObject bound = ask(() -> LeyoBridgeUtil.bindOn("4", "Game", "On"));
        assertEquals("succeed", bound.getString("result"));
        assertEquals(email, bound.getString("third_id"));
        // The bridge's type "4" comes back as third_type 1.
        assertEquals(1, bound.getInt("third_type"));
        JSONObject sent = backend().requests("/api/v2.Third/bind_on").stream()
                .filter(r -> email.equals(r.optString("third_id"))).findFirst().orElseThrow();
        // The request body the backend received already carries 1, so the mapping happens on the
        // client.
        assertEquals(1, sent.getInt("third_type"));
    }

    @Test
    public void loginRecordReadsBackWhatWasSet() throws Exception {
        start();
        JSONObject none = ask(() -> LeyoBridgeUtil.getRecord("Game", "On"));
        // A user with no record reads back an empty login_md5 and is_pay false.
        assertEquals("{\"result\":\"succeed\",\"login_md5\":\"\",\"is_pay\":false}", none.toString());

        // Counts the update requests before the call, because setRecord sends no Unity reply to
        // wait on.
        int sent = backend().requests("/api/v2.Game/updateRecord").size();
        LeyoBridgeUtil.setRecord("5d41402abc4b2a76b9719d911017c592", true);
        waitFor(() -> backendCount("/api/v2.Game/updateRecord") > sent); // setRecord has no reply

        JSONObject record = ask(() -> LeyoBridgeUtil.getRecord("Game", "On"));
        assertEquals("succeed", record.getString("result"));
        assertEquals("5d41402abc4b2a76b9719d911017c592", record.getString("login_md5"));
        assertTrue(record.getBoolean("is_pay"));
    }

    private static int backendCount(String path) {
        // Counts every request the test backend received on that path.
        return backend().requests(path).size();
    }
}
