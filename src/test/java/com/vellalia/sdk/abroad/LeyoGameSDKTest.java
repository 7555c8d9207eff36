/*
 * Runs a native game's path through LeyoGameSDK and LeyoBindingData against the backend. It covers
 * init, login, ids and locale, mail, server params, events, cloud saves, Facebook sign-in,
 * background time and binding data. Every asynchronous call is given an Outcome as its callback,
 * and the test blocks on await until a callback sets its text, then reads the typed value. start
 * is the shared entry, where init must answer ok before login is tried. Backend requests are
 * checked by counting those on a path before a call and waiting for the count to grow.
 */
package com.vellalia.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.SdkTestSupport.ANDROID_ID;
import static support.SdkTestSupport.backend;
import static support.SdkTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.StandInSignInActivity;
import com.vellalia.sdk.Contants;
import com.vellalia.sdk.abroad.binding.LeyoBindingData;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingDataBean;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingDeleteDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingQueryBean;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingRequestDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingUploadDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoGetGameDataVersionParam;
import com.vellalia.sdk.abroad.binding.callback.LeyoAccountBindingCallback;
import com.vellalia.sdk.abroad.binding.callback.LeyoAccountBindingQueryCallback;
import com.vellalia.sdk.abroad.binding.callback.LeyoBindingDataCallback;
import com.vellalia.sdk.abroad.binding.callback.LeyoGetGameDataVersionCallback;
import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailManageCallback;
import com.vellalia.sdk.abroad.event.LeyoEventParam;
import com.vellalia.sdk.abroad.gameData.bean.LeyoParams;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRecordBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoRecordCallback;
import com.vellalia.sdk.abroad.login.LeyoLoginParam;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.core.GameSdk;
import example.ExampleHost.GameActivity;
import support.SdkTestSupport;

/** Jobs 15-20 and 22: a native game through LeyoGameSDK and the module classes. */
@RunWith(RobolectricTestRunner.class)
public class LeyoGameSDKTest {
    /**
     * The singleton shared by every test; state changed on it, such as debug mode or
     * locale-dependent checks, is put back in finally blocks.
     */
    private final LeyoGameSDK sdk = LeyoGameSDK.getInstance();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = SdkTestSupport.freshHost();
        backend();
    }

    /** Starts the SDK on host as a native game does; then logs in with param unless it is null. */
    public static LeyoLoginResult start(Activity host, LeyoLoginParam param) throws Exception {
        Outcome init = new Outcome();
        // The assertion makes init answer ok before login starts; a null param stops after init,
        // for tests that only need the SDK started.
        LeyoGameSDK.getInstance().initSDK(host, Contants.APP_ID, Contants.APP_SECRET, init);
        assertEquals("ok", init.await());
        if (param == null) {
            return null;
        }
        Outcome login = new Outcome();
        LeyoGameSDK.getInstance().login(param, login);
        assertEquals("ok", login.await());
        return login.value();
    }

    /** A guest login with an account of its own, so per-user backend state starts empty. */
    public static LeyoLoginParam freshGuest() {
        // A random uid per call gives each test its own guest account: "guest-" followed by a
        // UUID.
        return new LeyoLoginParam.Builder().setLoginType(1).setUid("guest-" + UUID.randomUUID()).build();
    }

    private static JSONObject lastRequest(String path, int before) throws Exception {
        // Waits until the path has more requests than before, then returns the newest one.
        waitFor(() -> count(path) > before);
        List<JSONObject> all = backend().requests(path);
        return all.get(all.size() - 1);
    }

    private static int count(String path) {
        return backend().requests(path).size();
    }

    @Test
    public void idsAndLocaleComeFromTheDeviceTheLoginAndTheGame() throws Exception {
        // A guest login without a uid; the device's ANDROID_ID must then serve as both uid and
        // device id.
        start(host, new LeyoLoginParam.Builder().setLoginType(1).build());
        assertEquals(ANDROID_ID, sdk.getUid());
        assertEquals(ANDROID_ID, sdk.getDeviceId(host));

        sdk.setUid("game-uid-7"); // the uid later requests carry
        assertEquals("game-uid-7", sdk.getUid());
        int events = count("/api/v2.user/custom_event");
        sdk.event("opened", "{}");
        assertEquals("game-uid-7", lastRequest("/api/v2.user/custom_event", events).getString("uid"));

        Locale before = Locale.getDefault();
        try {
            // Country and currency must follow the default locale, so Germany gives DE and EUR;
            // the finally block restores the locale for later tests.
            Locale.setDefault(Locale.GERMANY);
            assertEquals("DE", sdk.getCountryCode());
            assertEquals("EUR", sdk.getCurrencyCode());
        } finally {
            Locale.setDefault(before);
        }

        try {
            sdk.setDebug(true);
            ShadowLog.reset();
            // A login with a null param and a null callback is used only to produce a log line:
            // with debug on, the LeyoGameSDK_Log tag must have entries, and with debug off, none.
            sdk.login(null, null);
            assertFalse(ShadowLog.getLogsForTag("LeyoGameSDK_Log").isEmpty());
        } finally {
            sdk.setDebug(false);
        }
        ShadowLog.reset();
        sdk.login(null, null);
        assertTrue(ShadowLog.getLogsForTag("LeyoGameSDK_Log").isEmpty());
    }

    @Test
    public void mailsAreListedReadReceivedAndDeleted() throws Exception {
        start(host, freshGuest());
        Outcome list = new Outcome();
        sdk.getEmailInfo(list);
        assertEquals("ok", list.await());
        JSONArray mails = new JSONArray(list.<String>value());
        // A fresh guest sees two mails, the first titled Welcome and not yet received.
        assertEquals(2, mails.length());
        assertEquals("Welcome", mails.getJSONObject(0).getString("title"));
        assertEquals(0, mails.getJSONObject(0).getInt("is_receive"));

        Outcome read = new Outcome(), receive = new Outcome(), delete = new Outcome();
        // Mail 1 is read and received and mail 2 is deleted, each step answering ok before the
        // next starts.
        sdk.readEmail(1, read);
        assertEquals("ok", read.await());
        sdk.receiveEmail(1, receive);
        assertEquals("ok", receive.await());
        sdk.deleteEmail(2, delete);
        assertEquals("ok", delete.await());

        Outcome after = new Outcome();
        sdk.getEmailInfo(after);
        assertEquals("ok", after.await());
        mails = new JSONArray(after.<String>value());
        // Afterwards only mail 1 remains, with is_read and is_receive both 1.
        assertEquals(1, mails.length());
        assertEquals(1, mails.getJSONObject(0).getInt("id"));
        assertEquals(1, mails.getJSONObject(0).getInt("is_read"));
        assertEquals(1, mails.getJSONObject(0).getInt("is_receive"));
    }

    @Test
    public void serverParametersArriveWithoutLoginAndAPlatformWithoutThemFails() throws Exception {
        // No login here, because params must be available after init alone.
        start(host, null);
        int sent = count("/api/v2.index/params");
        Outcome android = new Outcome();
        sdk.getParams("android", android);
        assertEquals("ok", android.await());
        LeyoParams params = android.value();
        assertEquals("{\"ads_interval\":60,\"rating_after_level\":5}", params.getParam());
        assertEquals("Version 1.0 is live.", params.getInformation());
        assertEquals("support@game.example", params.getEmail());
        assertEquals("", params.getQq());
        assertEquals(ANDROID_ID, lastRequest("/api/v2.index/params", sent).getString("uid")); // no user id yet

        Outcome ios = new Outcome();
        sdk.getParams("ios", ios);
        // A platform with nothing configured must fail; the expected text is "failed" followed by
        // the SDK's message exactly as sent.
        assertEquals("failed 后台未配置有公共参数", ios.await());
    }

    @Test
    public void eventsReachTheBackend() throws Exception {
        LeyoLoginResult me = start(host, freshGuest());
        int custom = count("/api/v2.user/custom_event"), ads = count("/api/v2.user/ads"),
                purchases = count("/api/v2.user/purchase");

        sdk.event("level_up", "{\"level\":3}");
        JSONObject event = lastRequest("/api/v2.user/custom_event", custom);
        assertEquals("level_up", event.getString("event_name"));
        assertEquals("{\"level\":3}", event.getString("event_value"));
        assertEquals(me.getUserId(), event.getString("user_id"));

        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY); // a comma is the decimal separator there
            // Double.toString gives "1.5E-7" for this revenue, but the request must hold
            // "0.00000015" even under a locale with a decimal comma.
            sdk.logEvent(new LeyoEventParam.Builder().setEventType("ads").setRevenue(1.5E-7).build());
        } finally {
            Locale.setDefault(before);
        }
        JSONObject ad = lastRequest("/api/v2.user/ads", ads);
        assertEquals("0.00000015", ad.getString("ecpm")); // plain digits, never exponent notation
        assertEquals("USD", ad.getString("currency"));

        // A purchase event must send revenue as amount, plus the third-party user id and the
        // logged-in user.
        sdk.logEvent(new LeyoEventParam.Builder().setEventType("purchase").setRevenue(4.99).setThirdUserId("buyer-1").build());
        JSONObject purchase = lastRequest("/api/v2.user/purchase", purchases);
        assertEquals(4.99, purchase.getDouble("amount"), 0);
        assertEquals("buyer-1", purchase.getString("third_userid"));
        assertEquals(me.getUserId(), purchase.getString("user_id"));
    }

    @Test
    public void cloudSaveOfAnotherAccountIsKeptUnderThatAccount() throws Exception {
        LeyoLoginResult me = start(host, freshGuest());
        String other = "account-" + UUID.randomUUID();
        int saves = count("/api/v2.user/saveFile");

        Outcome upload = new Outcome();
        // The save is stored with the given account as user_id, while uid stays the logged-in
        // player's.
        sdk.uploadGameData("{\"slot\":2}", other, upload);
        assertEquals("ok", upload.await());
        JSONObject saved = lastRequest("/api/v2.user/saveFile", saves);
        assertEquals(other, saved.getString("user_id"));
        assertEquals(me.getUid(), saved.getString("uid"));

        Outcome request = new Outcome();
        sdk.requestGameData(other, request);
        assertEquals("ok", request.await());
        assertEquals("{\"slot\":2}", request.<LeyoRequestDataBean>value().getGameData());

        Outcome delete = new Outcome(), gone = new Outcome();
        sdk.deleteGameData(other, delete);
        assertEquals("ok", delete.await());
        sdk.requestGameData(other, gone);
        // After the delete, the same account has nothing saved, and the request fails with the
        // backend's message.
        assertEquals("failed no saved data", gone.await());
    }

    @Test
    public void aFacebookSignInResultArrivesThroughOnActivityResult() throws Exception {
        start(host, null);
        Outcome login = new Outcome();
        sdk.login(new LeyoLoginParam.Builder().setLoginType(2).build(), login);

        // Login type 2 starts the sign-in activity on host, and receiveResult feeds its result
        // back to the host.
        Intent signIn = shadowOf(host).getNextStartedActivity();
        assertEquals(StandInSignInActivity.class.getName(), signIn.getComponent().getClassName());
        // RESULT_OK with the user id extra completes the login, and its third id must be that
        // extra.
        shadowOf(host).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(StandInSignInActivity.EXTRA_USER_ID, "fb-1"));
        assertEquals("ok", login.await());
        assertEquals("fb-1", login.<LeyoLoginResult>value().getThirdId());
    }

    @Test
    public void initWithoutACallbackStillInitializes() throws Exception {
        // A null callback must not stop init, so the test waits on GameSdk's own initialized flag
        // instead.
        sdk.initSDK(host, Contants.APP_ID, Contants.APP_SECRET, null);
        waitFor(() -> GameSdk.getInstance().isInitialized());
    }

    @Test
    public void goingToTheBackgroundReportsTheOnlineTime() throws Exception {
        // setup brings GameActivity to the resumed state before start, so the SDK is initialized
        // from an activity already in front.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        LeyoLoginResult me = start(game.get(), freshGuest()); // init from an activity already in front
        int reports = count("/api/v2.index/online");

        // idleFor advances Robolectric's clock by 3 seconds before pausing, and the online report
        // must give length 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        game.pause();

        JSONObject online = lastRequest("/api/v2.index/online", reports);
        assertEquals(3, online.getInt("length"));
        assertEquals(me.getUserId(), online.getString("user_id"));
    }

    @Test
    public void bindingDataIsUploadedReadVersionedAndDeleted() throws Exception {
        LeyoLoginResult me = start(host, freshGuest());
        LeyoBindingData data = LeyoBindingData.getInstance();

        Outcome upload = new Outcome();
        // The upload carries version "5", and its answer must have the type UPLOAD.
        data.uploadData(new LeyoBindingUploadDataParam.Builder().setUid(me.getUid()).setUserId(me.getUserId())
                .setGameData("{\"coins\":9}").setVer("5").build(), upload);
        assertEquals("ok", upload.await());
        assertEquals(LeyoBindingData.Param.UPLOAD, upload.<LeyoBindingDataBean>value().getBindingDataType());

        Outcome request = new Outcome();
        data.requestData(new LeyoBindingRequestDataParam.Builder().setUid(me.getUid()).setUserId(me.getUserId()).build(), request);
        assertEquals("ok", request.await());
        LeyoBindingDataBean stored = request.value();
        assertEquals(LeyoBindingData.Param.REQUEST, stored.getBindingDataType());
        assertEquals("{\"coins\":9}", stored.getGameData());
        assertEquals("5", stored.getVer());
        // The lastTime from the upload must equal the one read back, so the request returns the
        // stored record unchanged.
        assertEquals(upload.<LeyoBindingDataBean>value().getLastTime(), stored.getLastTime());

        Outcome version = new Outcome();
        data.getGameDataVersion(new LeyoGetGameDataVersionParam.Builder().setUid(me.getUid()).setUserId(me.getUserId()).build(),
                version);
        assertEquals("ok", version.await());
        // The version query must return the ver given at upload.
        assertEquals("5", version.value());

        Outcome delete = new Outcome(), gone = new Outcome();
        data.deleteData(new LeyoBindingDeleteDataParam.Builder().setUid(me.getUid()).setUserId(me.getUserId()).build(), delete);
        assertEquals("ok", delete.await());
        assertEquals(LeyoBindingData.Param.DELETE, delete.<LeyoBindingDataBean>value().getBindingDataType());
        data.requestData(new LeyoBindingRequestDataParam.Builder().setUid(me.getUid()).setUserId(me.getUserId()).build(), gone);
        // After the delete, a request must fail with code and message: "failed 404 no saved data".
        assertEquals("failed 404 no saved data", gone.await());
    }

    /** Takes any of the SDK's callbacks and records the answer: "ok" with its value, or "failed [code] message". */
    public static final class Outcome implements LeyoGameInitCallback, LeyoLoginCallback, LeyoCreateOrderCallback, LeyoGameServerDataUploadCallback,
            LeyoGameServerDataRequestCallback, LeyoGameServerDataDeleteCallback, LeyoParamsCallback, LeyoRecordCallback,
            LeyoRedeemCodeCallback, LeyoRedeemCodeSwitchCallback, LeyoEmailInfoCallback, LeyoEmailManageCallback,
            LeyoBindingDataCallback, LeyoAccountBindingCallback, LeyoAccountBindingQueryCallback, LeyoGetGameDataVersionCallback {
        /**
         * Both fields are volatile because callbacks may run on a thread other than the one
         * polling in await; text stays null until some callback answers.
         */
        private volatile String text;
        /**
         * ok sets value before text, so once await sees text, the value is visible too.
         */
        private volatile Object value;

        public String await() throws InterruptedException {
            waitFor(() -> text != null);
            return text;
        }

        @SuppressWarnings("unchecked")
        public <T> T value() {
            // Unchecked cast where the caller chooses T; a wrong type shows up as a
            // ClassCastException where the result is used.
            return (T) value;
        }

        private void ok(Object v) {
            value = v;
            text = "ok";
        }

        private void failed(Object... parts) {
            // Each part is appended after a space, so failed(404, "no saved data") gives "failed
            // 404 no saved data", and failed() gives just "failed".
            StringBuilder s = new StringBuilder("failed");
            for (Object part : parts) {
                s.append(' ').append(part);
            }
            text = s.toString();
        }

        /**
         * A false init records "failed" with no parts.
         */
        @Override public void onInitialized(boolean result) { if (result) ok(true); else failed(); }
        @Override public void onLoginSuccess(LeyoLoginResult result) { ok(result); }
        @Override public void onLoginFailed(int code, String msg) { failed(code, msg); }
        @Override public void onSuccess(LeyoUploadDataBean bean) { ok(bean); }
        @Override public void onSuccess(LeyoRequestDataBean bean) { ok(bean); }
        @Override public void onSuccess(LeyoParams params) { ok(params); }
        @Override public void onSuccess(LeyoRecordBean bean) { ok(bean); }
        @Override public void onSuccess(LeyoBindingDataBean bean) { ok(bean); }
        @Override public void onSuccess(LeyoBindingQueryBean bean) { ok(bean); }
        /**
         * The String answer serves both mail lists and the data-version query.
         */
        @Override public void onSuccess(String data) { ok(data); }
        /**
         * A success with no argument records ok with a null value.
         */
        @Override public void onSuccess() { ok(null); }
        /**
         * The int answer is recorded as the value, boxed as an Integer.
         */
        @Override public void onResult(int open) { ok(open); }
        @Override public void onFailed(String msg) { failed(msg); }
        @Override public void onFailed(String code, String msg) { failed(code, msg); }
    }
}
