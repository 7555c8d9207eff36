package example;

import static org.junit.Assert.assertEquals;
import static support.SdkTestSupport.reply;
import static support.SdkTestSupport.replyText;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import backend.StandInBackend;

import com.vellalia.sdk.Contants;
import com.vellalia.sdk.LeyoBridgeUtil;
import com.vellalia.sdk.abroad.LeyoGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The example host: a Unity game's Android side without Unity. The game's activity forwards its
 * results and lifecycle to the SDK, and the driver calls the bridge as a Unity script does, against
 * the stand-in backend. Each reply the bridge sends to Unity is printed by UnityPlayer.
 * Run alone: mvn -B -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "example") // a sandbox of its own: fresh SDK singletons, as in a newly started game
public class ExampleHost {

    /** The game's activity: forwards what the SDK needs. */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            LeyoGameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void onResume() {
            super.onResume();
            LeyoGameSDK.getInstance().onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
            LeyoGameSDK.getInstance().onPause();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            LeyoGameSDK.getInstance().onDestroy();
        }
    }

    @Test
    public void unityScriptDrivesTheSdk() throws Exception {
        StandInBackend backend = StandInBackend.start(Contants.APP_ID, Contants.APP_SECRET);
        System.setProperty("leyo.server", backend.baseUrl());
        try {
            Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            // a real device has an Android ID (the guest login's uid); the emulated one starts without
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");

            // What a Unity script calls, replies arriving at GameManager's methods
            LeyoBridgeUtil.initSDK("GameManager", "OnInit", activity, "");
            LeyoBridgeUtil.login("GameManager", "OnLogin", "1");
            assertEquals("succeed", reply("GameManager.OnLogin").getString("result"));

            LeyoBridgeUtil.getChannel("GameManager", "OnChannel");
            replyText("GameManager.OnChannel");
            LeyoBridgeUtil.redeemCodeSwitch("GameManager", "OnRedeemCodeSwitch");
            assertEquals(1, reply("GameManager.OnRedeemCodeSwitch").getInt("open"));
            LeyoBridgeUtil.uploadGameData("GameManager", "OnUpload", "{\"level\":3,\"gold\":120}");
            assertEquals("succeed", reply("GameManager.OnUpload").getString("result"));
            LeyoBridgeUtil.requestGameData("GameManager", "OnRequest");
            assertEquals("{\"level\":3,\"gold\":120}", reply("GameManager.OnRequest").getString("gameData"));
        } finally {
            backend.stop();
        }
    }
}
