/*
 * Drives LeyoPurchase as a native game does: game init against the test backend, guest login,
 * purchase init, then price pulls, pay, and purchase results from Play. Play's answers are
 * injected by reading GooglePayManager's billingClient field by reflection, then its listener, and
 * calling onPurchasesUpdated with a purchase built from JSON. Outcomes are checked three ways:
 * through the backend's recorded verifyOrder, failOrder and cost requests; through the
 * unverified-order list the SDK keeps in SharedPreferences; and through the strings the callbacks
 * append to events, which waitFor polls.
 */
package com.vellalia.sdk.abroad.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.SdkTestSupport.backend;
import static support.SdkTestSupport.waitFor;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.vellalia.sdk.Contants;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.login.LeyoLoginParam;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.purchase.bean.LeyoPurchaseBean;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.utils.SPUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import store.googlepay.GooglePayManager;
import support.SdkTestSupport;

/** Job 21: LeyoPurchase used directly by a native game. */
@RunWith(RobolectricTestRunner.class)
public class LeyoPurchaseTest {
    /**
     * The SharedPreferences key of the SDK's saved-order list. An order appears there while it is
     * unverified and is removed once it is verified.
     */
    private static final String LOCAL_ORDERS = "leyo_and_local_orders";
    private Activity host;
    private String userId;
    /** What the SDK's callbacks reported, in order, e.g. "created:order1-..", "failed:msg". */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = SdkTestSupport.freshHost();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the tamper switch even when a test fails midway, so later tests get correctly
        // signed replies.
        backend().setTamperReplySign(false);
    }

    @Test
    public void paidOrderThatFailsVerificationIsKeptLocallyAndReverifiedOnTheNextInit() throws Exception {
        start();
        // The unknown id is left out of the success list: only products the store found are
        // reported.
        LeyoPurchase.getInstance().pullProductInfoList(Arrays.asList("gem_100", "gem_1200", "no_such_product"), prices());
        waitFor(() -> events.contains("prices:[gem_100, gem_1200]"));
        LeyoPurchase.getInstance().setCreateOrderCallback(created());
        LeyoPurchase.getInstance().pay(new LeyoPurchaseParam.Builder().setProductId("gem_1200").setPrice(9.99).build(), purchase());
        // The order id is taken before the store answers, so the paid result can be injected while
        // the pay flow is still open.
        String orderId = orderIdWhileTheStoreIsOpen();
        // With the reply signature tampered, the SDK rejects the verify answer and reports "check
        // sign fail". The order stays saved locally and is reported to failOrder with status 7.
        backend().setTamperReplySign(true);
        pay(orderId, "gem_1200");
        waitFor(() -> events.contains("failed:check sign fail"));
        backend().setTamperReplySign(false);
        waitFor(() -> failOrders(orderId).contains("7"));
        assertTrue(localOrders().contains(orderId));

        // The game starts again: the saved order is verified and then forgotten.
        int verified = verifications(orderId);
        host = SdkTestSupport.freshHost();
        events.clear();
        start();
        waitFor(() -> !localOrders().contains(orderId));
        assertEquals(verified + 1, verifications(orderId));
    }

    @Test
    public void pendingPlayPurchaseIsRestoredOnTheNextInitVerifiedConsumedAndLeftForQueryOrder() throws Exception {
        start();
        LeyoPurchase.getInstance().pullProductInfoList(Collections.singletonList("gem_100"), prices());
        waitFor(() -> events.contains("prices:[gem_100]"));
        LeyoPurchase.getInstance().setCreateOrderCallback(created());
        LeyoPurchase.getInstance().pay(new LeyoPurchaseParam.Builder().setProductId("gem_100").setPrice(0.99).build(), purchase());
        // The pay flow ends in cancel before Play gives any result. The order created for it can
        // still be paid below.
        waitFor(() -> events.contains("cancel"));
        String orderId = createdOrder();
        // Play reports the payment as pending, with no pay in flight: the SDK leaves it in Play.
        pay(orderId, "gem_100", 4);
        // With a pending state and no pay in flight, nothing is verified, and the purchase stays
        // among those Play holds.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heldByPlay().size());
        assertEquals(0, verifications(orderId));

        // The game starts again: purchase init restores it, the backend verifies it, Play consumes it.
        host = SdkTestSupport.freshHost();
        events.clear();
        start();
        // On restart, the pending purchase is verified exactly once, and the saved-order list ends
        // as an empty JSON array.
        waitFor(() -> verifications(orderId) == 1 && "[]".equals(SPUtil.getStringSP(host, LOCAL_ORDERS)));
        waitFor(() -> heldByPlay().isEmpty());

        LeyoPurchase.getInstance().queryOrder(json -> events.add("query:" + json));
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("query:") && e.contains(orderId)));
        LeyoPurchase.getInstance().consume(orderId);
        // consume sends a cost request carrying both the order id and the logged-in user's id.
        waitFor(() -> backend().requests("/api/v2.payment/cost").stream()
                .anyMatch(r -> orderId.equals(r.optString("order_id")) && userId.equals(r.optString("user_id"))));
    }

    @Test
    public void payFailsBeforeInitAndLoginAndForAProductNeverPulled() throws Exception {
        LeyoPurchaseParam gem = new LeyoPurchaseParam.Builder().setProductId("gem_100").setPrice(0.99).build();
        LeyoPurchase.getInstance().pay(gem, purchase());
        LeyoPurchase.getInstance().pullProductInfoList(Collections.singletonList("gem_100"), prices());
        // Before any init, both calls fail straight away with the same message, with no idle
        // needed.
        assertEquals(Arrays.asList("failed:google sdk not initialized", "pricesFailed:google sdk not initialized"), events);

        // Purchase init needs a logged-in user; before login it leaves pay refused.
        initGame();
        // Without a login, purchase init does not make pay usable: after idling, pay is still
        // refused.
        LeyoPurchase.getInstance().initSDK(host, initCallback());
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        LeyoPurchase.getInstance().pay(gem, purchase());
        assertEquals(Collections.singletonList("failed:google sdk not initialized"), events);

        login();
        LeyoPurchase.getInstance().initSDK(host, initCallback());
        waitFor(() -> events.contains("init:ok"));
        LeyoPurchase.getInstance().setCreateOrderCallback(created());
        LeyoPurchase.getInstance().pay(gem, purchase());
        // For a product never pulled, pay still creates an order, then fails with the message
        // asserted below. The order is then reported to failOrder with status 4.
        waitFor(() -> events.get(events.size() - 1).startsWith("failed:"));
        String orderId = createdOrder();
        assertEquals("failed:不存在的商品", events.get(events.size() - 1));
        waitFor(() -> failOrders(orderId).contains("4"));
    }

    /** Starts the SDK, logs in as a guest and starts purchases, as a native game does. */
    private void start() throws Exception {
        initGame();
        login();
        LeyoPurchase.getInstance().initSDK(host, initCallback());
        waitFor(() -> events.contains("init:ok"));
    }

    private void initGame() throws Exception {
        backend();
        LeyoGameSDK.getInstance().initSDK(host, Contants.APP_ID, Contants.APP_SECRET, ok -> events.add("game:" + ok));
        waitFor(() -> events.contains("game:true"));
    }

    private void login() throws Exception {
        // Cleared so the wait below ends on this login's callback, not on a user id left from an
        // earlier login.
        userId = null;
        LeyoGameSDK.getInstance().login(new LeyoLoginParam.Builder().setLoginType(1).build(), new LeyoLoginCallback() {
            @Override
            public void onLoginSuccess(LeyoLoginResult result) {
                userId = result.getUserId();
            }

            @Override
            public void onLoginFailed(int errCode, String errMsg) {
                events.add("loginFailed:" + errMsg);
            }
        });
        waitFor(() -> userId != null);
    }

    private LeyoPurchaseInitCallback initCallback() {
        return new LeyoPurchaseInitCallback() {
            @Override
            public void onSuccess() {
                events.add("init:ok");
            }

            @Override
            public void onFailed(String e) {
                events.add("init:" + e);
            }
        };
    }

    private LeyoGooglePayProductListCallback prices() {
        return new LeyoGooglePayProductListCallback() {
            @Override
            public void onSuccess(List<ProductDetails> list) {
                List<String> ids = new ArrayList<>();
                list.forEach(p -> ids.add(p.getProductId()));
                events.add("prices:" + ids);
            }

            @Override
            public void onFailed(String error) {
                events.add("pricesFailed:" + error);
            }
        };
    }

    private LeyoCreateOrderCallback created() {
        return new LeyoCreateOrderCallback() {
            @Override
            public void onSuccess(String orderId) {
                events.add("created:" + orderId);
            }

            @Override
            public void onFailed(String errMsg) {
                events.add("createFailed:" + errMsg);
            }
        };
    }

    private LeyoPurchaseCallback purchase() {
        return new LeyoPurchaseCallback() {
            @Override
            public void onPurchaseSuccess(LeyoPurchaseBean bean) {
                events.add("succeed:" + bean.getOrderId());
            }

            @Override
            public void onPurchaseFailed(String errMsg) {
                events.add("failed:" + errMsg);
            }

            @Override
            public void onPurchaseCancel() {
                events.add("cancel");
            }
        };
    }

    /** The id the create-order callback reported last, or null. */
    private String createdOrder() {
        String id = null;
        // The last created id wins, so after several pays this returns the newest order.
        for (String e : events) {
            if (e.startsWith("created:")) {
                id = e.substring("created:".length());
            }
        }
        return id;
    }

    /** Runs main-looper tasks one by one until the order is created, before the store answers. */
    private String orderIdWhileTheStoreIsOpen() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        // Runs one main-looper task at a time and stops as soon as the create-order callback has
        // fired, before later tasks such as the store's answer can run. When the queue is empty it
        // sleeps 5 ms for background work, up to a 10-second limit.
        while (createdOrder() == null) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
        return createdOrder();
    }

    /** Test-only: Play reports the order as paid. */
    private void pay(String orderId, String productId) throws Exception {
        pay(orderId, productId, 0);
    }

    /** Test-only: Play reports the order in a purchase state of its JSON (0 paid, 4 pending). */
    private void pay(String orderId, String productId, int purchaseState) throws Exception {
        JSONObject json = new JSONObject().put("orderId", "GPA." + orderId).put("packageName", host.getPackageName())
                .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", purchaseState)
                .put("purchaseToken", "token-" + orderId).put("obfuscatedAccountId", userId)
                .put("obfuscatedProfileId", orderId).put("acknowledged", false);
        ((PurchasesUpdatedListener) field(billingClient(), "listener")).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(new Purchase(json.toString(), "signature-" + orderId)));
    }

    private static List<Purchase> heldByPlay() {
        List<Purchase> held = new ArrayList<>();
        try {
            // The query answers through a callback. The idle() below runs it, so the list is
            // filled before it is returned.
            billingClient().queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                    (result, list) -> held.addAll(list));
        } catch (Exception e) {
            // Rethrown unchecked, so this helper can be called from inside waitFor lambdas.
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return held;
    }

    private static BillingClient billingClient() throws Exception {
        return (BillingClient) field(GooglePayManager.getInstance(), "billingClient");
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private String localOrders() {
        // String.valueOf turns a missing value into "null", so contains checks still work before
        // anything is saved.
        return String.valueOf(SPUtil.getStringSP(host, LOCAL_ORDERS));
    }

    private static int verifications(String orderId) {
        // Counts the verifyOrder requests the backend received for this order.
        return (int) backend().requests("/api/v2.payment/verifyOrder").stream()
                .filter(r -> orderId.equals(r.optString("order_id"))).count();
    }

    /** The statuses the backend received as failures of this order. */
    private static List<String> failOrders(String orderId) {
        List<String> statuses = new ArrayList<>();
        for (JSONObject r : backend().requests("/api/v2.payment/failOrder")) {
            if (orderId.equals(r.optString("order_id"))) {
                statuses.add(r.optString("status"));
            }
        }
        return statuses;
    }
}
