/*
 * Robolectric tests that drive every backend-facing module into its error paths and pin the exact
 * failure text each one reports. The cases are: a call before init, a call before login, a reply
 * whose sign was tampered with, a reply that is not JSON, an unreachable server, and an init that
 * fails. Outcome strings read "failed <code> <message>", with the code present only for modules
 * that report one, so the asserts also fix which modules carry codes. The leyo.server system
 * property and the backend's tamper flag are shared state, and restoreBackend resets both after
 * each test.
 */
package app.net;

import static com.vellalia.sdk.abroad.LeyoGameSDKTest.freshGuest;
import static com.vellalia.sdk.abroad.LeyoGameSDKTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.SdkTestSupport.backend;
import static support.SdkTestSupport.reply;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.vellalia.sdk.Contants;
import com.vellalia.sdk.LeyoBridgeUtil;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.LeyoGameSDKTest.Outcome;
import com.vellalia.sdk.abroad.binding.LeyoAccountBinding;
import com.vellalia.sdk.abroad.binding.LeyoBindingData;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingAccountParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingDeleteDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingQueryParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingRequestDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingUploadDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoGetGameDataVersionParam;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;

import purchase.PurchaseManager;
import support.SdkTestSupport;

/** The error paths the backend jobs rest on: no init, no login, a forged reply, no network, a failed init. */
@RunWith(RobolectricTestRunner.class)
public class BackendErrorPathsTest {
    /**
     * All tests share the same SDK singleton.
     */
    private final LeyoGameSDK sdk = LeyoGameSDK.getInstance();
    private Activity host;
    /**
     * Set only by pageServer; stopped after each test.
     */
    private HttpServer pages;

    @Before
    public void setUp() throws Exception {
        host = SdkTestSupport.freshHost();
        // Makes sure the test backend is running before each test.
        backend();
    }

    @After
    public void restoreBackend() throws Exception {
        if (pages != null) {
            pages.stop(0);
        }
        // Clears the tamper flag that aReplyWhoseSignFailsIsRefused turns on, so later tests get
        // valid signatures.
        backend().setTamperReplySign(false);
        backend(); // points leyo.server at the backend again
    }

    /** The callback's answer to call. */
    private static String answer(Consumer<Outcome> call) throws InterruptedException {
        Outcome outcome = new Outcome();
        // Runs the call with a fresh Outcome as its callback, then blocks until that callback
        // answers.
        call.accept(outcome);
        return outcome.await();
    }

    /** The backend's address with a loopback port nobody listens on. */
    private static String unreachableServer() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port, and closing the socket leaves that port
        // with no listener, so connections there are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // Only the trailing port is replaced: a base URL ending ":8080" becomes one ending in the
        // freed port, with the same scheme and host.
        return backend().baseUrl().replaceFirst(":\\d+$", ":" + port);
    }

    /** A server on loopback that answers every request with a page that is no JSON, as a proxy's error page is. */
    private String pageServer() throws Exception {
        // Port 0 picks a free port; backlog 0 leaves the queue size to the system default.
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/", exchange -> {
            byte[] page = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
            // Status 200 lets the reply reach the JSON parsing rather than failing as an HTTP
            // error.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        pages.start();
        return backend().baseUrl().replaceFirst(":\\d+$", ":" + pages.getAddress().getPort());
    }

    private static LeyoBindingRequestDataParam dataOf(LeyoLoginResult me) {
        // Request-data params for the logged-in user, as used by the binding data calls.
        return new LeyoBindingRequestDataParam.Builder().setUid(me.getUid()).setUserId(me.getUserId()).build();
    }

    @Test
    public void beforeInitEveryModuleRefusesWithItsCode() throws Exception {
        // login and useRedeemCode carry "-1", while uploadGameData and getEmailInfo report only
        // the message.
        assertEquals("failed -1 sdk not initialized", answer(o -> sdk.login(freshGuest(), o)));
        assertEquals("failed sdk not initialized", answer(o -> sdk.uploadGameData("{}", o)));
        assertEquals("failed sdk not initialized", answer(o -> sdk.getEmailInfo(o)));
        assertEquals("failed -1 sdk not initialized", answer(o -> sdk.useRedeemCode("GEMPACK", o)));
        assertEquals("failed -1 sdk not initialized",
                answer(o -> LeyoAccountBinding.getInstance().bindQuery(new LeyoBindingQueryParam.Builder().build(), o)));
        assertEquals("failed -1 sdk not initialized",
                answer(o -> LeyoBindingData.getInstance().requestData(new LeyoBindingRequestDataParam.Builder().build(), o)));
    }

    @Test
    public void beforeLoginUserCallsAreRefusedWithItsCode() throws Exception {
        // Starts the SDK with no login, so init succeeds but every user call finds nobody logged
        // in.
        start(host, null);
        assertEquals("failed user not login", answer(o -> sdk.requestGameData(o)));
        assertEquals("failed user not login", answer(o -> sdk.getRecord(o)));
        assertEquals("failed user not login", answer(o -> sdk.deleteEmail(1, o)));
        assertEquals("failed -2 user not login", answer(o -> sdk.useRedeemCode("GEMPACK", o)));
        assertEquals("failed -2 user not login",
                answer(o -> LeyoBindingData.getInstance().uploadData(new LeyoBindingUploadDataParam.Builder().build(), o)));
        assertEquals("failed user not login", answer(o -> LeyoBindingData.getInstance()
                .getGameDataVersion(new LeyoGetGameDataVersionParam.Builder().build(), o)));
    }

    @Test
    public void aReplyWhoseSignFailsIsRefused() throws Exception {
        LeyoLoginResult me = start(host, freshGuest());
        // A successful upload before tampering shows that login and the backend work, so the
        // failures below come from the sign alone.
        assertEquals("ok", answer(o -> sdk.uploadGameData("{\"level\":1}", o)));
        backend().setTamperReplySign(true);

        assertEquals("failed check sign fail", answer(o -> sdk.requestGameData(o)));
        assertEquals("failed check sign fail", answer(o -> sdk.getEmailInfo(o)));
        assertEquals("failed -3 check sign fail", answer(o -> sdk.useRedeemCode("GEMPACK", o)));
        // The switch never fails; it reports its callback as ok and reads a bad sign as closed
        // (0).
        assertEquals(0, (int) switchAnswer()); // the switch reads as closed
        assertEquals("failed -3 check sign fail", answer(o -> LeyoBindingData.getInstance().requestData(dataOf(me), o)));
        assertEquals("failed -3 check sign fail", answer(o -> LeyoAccountBinding.getInstance()
                .bindQuery(new LeyoBindingQueryParam.Builder().setUid(me.getUid()).setThirdId("fb-x").setType(2).build(), o)));
        // Login puts its own code "-1" on the sign failure instead of "-3".
        assertEquals("failed -1 check sign fail", answer(o -> sdk.login(freshGuest(), o)));
    }

    @Test
    public void aReplyThatIsNoJsonIsReportedAsAFailure() throws Exception {
        LeyoLoginResult me = start(host, freshGuest());
        // Points every following request at the HTML page server.
        System.setProperty("leyo.server", pageServer());

        for (Consumer<Outcome> call : List.<Consumer<Outcome>>of(o -> sdk.requestGameData(o),
                o -> sdk.uploadGameData("{}", o), o -> sdk.getRecord(o), o -> sdk.deleteGameData(o),
                o -> sdk.deleteEmail(1, o), o -> PurchaseManager.getInstance().createOrder("gem_100", 0.99, "", o))) {
            // "Value <html>..." is the start of org.json's message when text cannot be parsed as a
            // JSON object; these modules pass that message through with no code.
            assertTrue(answer(call).startsWith("failed Value <html>"));
        }
        // Login again reports with its "-1" code, while the binding calls below report "-3".
        assertTrue(answer(o -> sdk.login(freshGuest(), o)).startsWith("failed -1 "));
        assertTrue(answer(o -> LeyoAccountBinding.getInstance().bindOn(new LeyoBindingAccountParam.Builder()
                .setUid(me.getUid()).setThirdId("fb-x").setThirdType(2).build(), o)).startsWith("failed -3 "));
        assertTrue(answer(o -> LeyoAccountBinding.getInstance().bindQuery(new LeyoBindingQueryParam.Builder()
                .setUid(me.getUid()).setThirdId("fb-x").setType(2).build(), o)).startsWith("failed -3 "));
        LeyoBindingData data = LeyoBindingData.getInstance();
        assertTrue(answer(o -> data.requestData(dataOf(me), o)).startsWith("failed -3 "));
        assertTrue(answer(o -> data.uploadData(new LeyoBindingUploadDataParam.Builder().setUid(me.getUid())
                .setUserId(me.getUserId()).setGameData("{}").setVer("1").build(), o)).startsWith("failed -3 "));
        assertTrue(answer(o -> data.deleteData(new LeyoBindingDeleteDataParam.Builder().setUid(me.getUid())
                .setUserId(me.getUserId()).build(), o)).startsWith("failed -3 "));
        // getGameDataVersion, unlike the other binding data calls, passes the parser message
        // through with no code.
        assertTrue(answer(o -> data.getGameDataVersion(new LeyoGetGameDataVersionParam.Builder().setUid(me.getUid())
                .setUserId(me.getUserId()).build(), o)).startsWith("failed Value <html>"));
    }

    private Integer switchAnswer() throws Exception {
        Outcome outcome = new Outcome();
        sdk.redeemCodeSwitch(outcome);
        // The switch callback always answers ok; its value holds the open flag.
        assertEquals("ok", outcome.await());
        return outcome.value();
    }

    @Test
    public void aTransportFailureIsReportedAsCode400() throws Exception {
        LeyoLoginResult me = start(host, freshGuest());
        // Refused connections make every backend request fail at the transport level.
        System.setProperty("leyo.server", unreachableServer());

        assertTrue(answer(o -> LeyoAccountBinding.getInstance().bindQuery(new LeyoBindingQueryParam.Builder()
                .setUid(me.getUid()).setThirdId("fb-x").setType(2).build(), o)).startsWith("failed 400 "));
        assertTrue(answer(o -> LeyoBindingData.getInstance().requestData(dataOf(me), o)).startsWith("failed 400 "));
        // Only the prefix is checked here, which pins no code for this call.
        assertTrue(answer(o -> sdk.requestGameData(o)).startsWith("failed "));

        // Through the Unity bridge, the redeem failure arrives as a JSON message whose code is the
        // manager's "400" for a transport failure.
        LeyoBridgeUtil.useRedeemCode("Game", "OnRedeem", "GEMPACK");
        JSONObject redeem = reply("Game.OnRedeem");
        assertEquals("failed", redeem.getString("result"));
        assertEquals("400", redeem.getString("code"));
    }

    @Test
    public void aFailedInitAnswersThePendingLoginAndTheNextLoginStartsInitAgain() throws Exception {
        System.setProperty("leyo.server", unreachableServer());
        // Init is started against the unreachable server and fails, while the login below waits on
        // it.
        LeyoBridgeUtil.initSDK("Game", "OnInit", host, "");
        LeyoBridgeUtil.login("Game", "OnLogin", "1");
        JSONObject failed = reply("Game.OnLogin");
        assertEquals("failed", failed.getString("result"));
        // The failed login reports cur_time 0, since no server time was received.
        assertEquals(0, failed.getLong("cur_time"));

        backend();
        // Restores the backend, then clears earlier Unity messages so the reply read next is the
        // new login's.
        UnityPlayer.clear();
        LeyoBridgeUtil.login("Game", "OnLogin", "1");
        // The second login starts init again and now succeeds against the restored backend.
        assertEquals("succeed", reply("Game.OnLogin").getString("result"));
    }

    @Test
    public void anAppIdTheBackendDoesNotKnowFailsInit() throws Exception {
        // The backend rejects an app id it does not know, so init fails and the SDK stays
        // uninitialized.
        assertEquals("failed", answer(o -> sdk.initSDK(host, "unknown-app", Contants.APP_SECRET, o)));
        assertEquals("failed -1 sdk not initialized", answer(o -> sdk.login(freshGuest(), o)));
    }
}
