package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import backend.StandInBackend;

import example.ExampleHost;

import com.facebook.AccessToken;
import com.unity3d.player.UnityPlayer;
import com.vellalia.sdk.Contants;
import com.vellalia.sdk.LeyoBridgeUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the stand-in backend, the example's game activity, a fresh SDK for each
 * test (its singletons live on between tests in one Robolectric sandbox), and waiting for
 * replies that come back over HTTP and the main looper.
 */
public final class SdkTestSupport {
    public static final String ANDROID_ID = "android-id-1";
    private static StandInBackend backend;

    private SdkTestSupport() {
    }

    /** The backend of this sandbox, started once, with HttpClient pointed at it. */
    public static synchronized StandInBackend backend() {
        if (backend == null) {
            try {
                backend = StandInBackend.start(Contants.APP_ID, Contants.APP_SECRET);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("leyo.server", backend.baseUrl());
        return backend;
    }

    /** Forgets every SDK singleton and bridge state, and gives the device its Android ID. */
    public static Activity freshHost() throws Exception {
        for (String name : new String[]{"app.core.GameSdk", "app.login.LeyoServerLogin", "app.login.LeyoLogin",
                "app.login.FacebookLoginManager", "app.login.GoogleCredentialLogin", "app.net.HttpClient",
                "app.gamedata.GameDataApi", "purchase.PurchaseManager", "store.googlepay.GooglePayManager",
                "email.EmailManager", "redeemcode.RedeemCodeManager", "analytics.EventReporter",
                "ui.rating.RatingDialogManager", "com.vellalia.sdk.QdSdk",
                "com.vellalia.sdk.abroad.purchase.LeyoPurchase",
                "com.vellalia.sdk.abroad.binding.LeyoAccountBinding",
                "com.vellalia.sdk.abroad.binding.LeyoBindingData",
                "com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax", "com.vellalia.sdk.applovin.ApplovinMaxAd",
                "com.vellalia.sdk.abroad.appsflyer.LeyoAppsFlyer", "com.vellalia.sdk.abroad.firebase.LeyoFirebase"}) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        for (String flag : new String[]{"isCallLogin", "isInitCallback", "isInitSucc"}) {
            setStatic(LeyoBridgeUtil.class, flag, false);
        }
        for (String id : new String[]{"mOrderId", "mUid", "mUserId", "mThirdId"}) {
            setStatic(LeyoBridgeUtil.class, id, "");
        }
        UnityPlayer.clear();
        AccessToken.setCurrentAccessToken(null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        return Robolectric.buildActivity(ExampleHost.GameActivity.class).setup().get();
    }

    /** Starts the SDK through the bridge as a Unity game does and logs in as a guest. */
    public static JSONObject initAndLogin(Activity host) throws Exception {
        backend();
        LeyoBridgeUtil.initSDK("Game", "OnInit", host, "");
        LeyoBridgeUtil.login("Game", "OnLogin", "1");
        return reply("Game.OnLogin");
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Waits for a Unity message to target ("gameObject.method") and returns the newest one's text. */
    public static String replyText(String target) throws InterruptedException {
        waitFor(() -> last(target) != null);
        return last(target);
    }

    /** replyText as a JSON object. */
    public static JSONObject reply(String target) throws Exception {
        return new JSONObject(replyText(target));
    }

    /** The newest message to target so far, or null. */
    public static String last(String target) {
        List<String> messages = UnityPlayer.messages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).startsWith(target + ": ")) {
                return messages.get(i).substring(target.length() + 2);
            }
        }
        return null;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
