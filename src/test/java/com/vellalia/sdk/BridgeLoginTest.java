/*
 * Drives the Unity bridge's login and exit calls on a host activity under Robolectric and checks
 * the JSON each call sends back to Unity. Each login test starts from initAndLogin's guest login,
 * then clears UnityPlayer's recorded messages before each further bridge call, so that earlier
 * answers to the same callback are gone before the next one is read. Login type "2" goes through
 * an activity started for result on the host, and type "4" goes through an account on the device's
 * AccountManager.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.SdkTestSupport.initAndLogin;
import static support.SdkTestSupport.reply;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.StandInSignInActivity;
import com.unity3d.player.UnityPlayer;
import org.robolectric.shadows.ShadowActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.SdkTestSupport;

/** Jobs 1, 2 and 14: start, logins and exit through the Unity bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeLoginTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // host is the activity that every bridge call and shadow lookup in these tests works
        // against.
        host = SdkTestSupport.freshHost();
    }

    @Test
    public void guestLoginAfterInitAnswersWithTheDeviceAndTheServerUser() throws Exception {
        JSONObject login = initAndLogin(host);

        assertEquals("succeed", login.getString("result"));
        assertEquals(SdkTestSupport.ANDROID_ID, login.getString("uid"));
        assertTrue(login.getString("userId").length() > 0);
        // cur_time is in seconds, so it is compared with the clock divided by 1000; a value 30
        // seconds off passes, and one 60 seconds off fails.
        assertTrue(Math.abs(login.getLong("cur_time") - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void facebookLoginCarriesTheSignedInIdAndACancelFails() throws Exception {
        initAndLogin(host);
        // Clearing drops the guest login's Game.OnLogin answer, so the reply read below can only
        // be the Facebook one.
        UnityPlayer.clear();
        LeyoBridgeUtil.login("Game", "OnLogin", "2");
        ShadowActivity shadow = shadowOf(host);
        // The bridge opens sign-in as an activity started for result on the host, and its request
        // code must be LoginManager's.
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE, signIn.requestCode);
        // Feeding RESULT_OK with a user id extra plays a completed sign-in; that id must then
        // appear as both third_id and uid.
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(StandInSignInActivity.EXTRA_USER_ID, "fb-7"));

        JSONObject login = reply("Game.OnLogin");
        assertEquals("succeed", login.getString("result"));
        assertEquals("fb-7", login.getString("third_id"));
        assertEquals("fb-7", login.getString("uid"));

        // The current access token is cleared so the second call is expected to open sign-in again
        // instead of reusing the first one.
        com.facebook.AccessToken.setCurrentAccessToken(null);
        UnityPlayer.clear();
        LeyoBridgeUtil.login("Game", "OnLogin", "2");
        signIn = shadow.getNextStartedActivityForResult();
        // A cancelled result with no data must answer failed.
        shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("failed", reply("Game.OnLogin").getString("result"));
    }

    @Test
    public void googleLoginUsesTheDeviceAccountAndFailsWithoutOne() throws Exception {
        initAndLogin(host);
        UnityPlayer.clear();
        LeyoBridgeUtil.login("Game", "OnLogin", "4");
        // No Google account is on the device yet, so type 4 must fail.
        assertEquals("failed", reply("Game.OnLogin").getString("result"));

        // Adding an account of type com.google makes the next type 4 login succeed, with that
        // account's name as third_id.
        shadowOf(AccountManager.get(host)).addAccount(new Account("player@gmail.example", "com.google"));
        UnityPlayer.clear();
        LeyoBridgeUtil.login("Game", "OnLogin", "4");
        JSONObject login = reply("Game.OnLogin");
        assertEquals("succeed", login.getString("result"));
        assertEquals("player@gmail.example", login.getString("third_id"));
    }

    @Test
    public void onExitFinishesTheHostActivity() throws Exception {
        // initSDK hands the bridge this host; onExit must then leave it finishing.
        LeyoBridgeUtil.initSDK("Game", "OnInit", host, "");
        LeyoBridgeUtil.onExit();
        assertTrue(host.isFinishing());
    }
}
