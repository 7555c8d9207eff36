package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.SdkTestSupport.initAndLogin;
import static support.SdkTestSupport.reply;
import static support.SdkTestSupport.replyText;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.SdkTestSupport;

/** Jobs 1-3: start, logins and the fixed replies through the Unity bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeLoginTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = SdkTestSupport.freshHost();
    }

    @Test
    public void guestLoginAfterInitAnswersWithTheDeviceAndTheServerUser() throws Exception {
        JSONObject login = initAndLogin(host);

        assertEquals("succeed", login.getString("result"));
        assertEquals(SdkTestSupport.ANDROID_ID, login.getString("uid"));
        assertTrue(login.getString("userId").length() > 0);
        assertTrue(Math.abs(login.getLong("cur_time") - System.currentTimeMillis() / 1000) < 60);
    }
}
