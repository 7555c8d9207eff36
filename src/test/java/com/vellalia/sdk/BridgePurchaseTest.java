/*
 * Checks the bridge's price lookup, purchase, order query and consume paths against the backend's
 * recorded requests and the billing client inside GooglePayManager. loginAndPull logs in as a
 * guest and retries the price call until it succeeds, so each purchase test starts with billing
 * answering and userId set. A paid purchase is delivered by reaching the billing client's
 * PurchasesUpdatedListener through reflection and handing it a Purchase built from JSON, in place
 * of Play's own callback. Request counts are taken before an action and compared after, because
 * the log for a path can already hold earlier requests.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.SdkTestSupport.backend;
import static support.SdkTestSupport.initAndLogin;
import static support.SdkTestSupport.reply;
import static support.SdkTestSupport.replyText;
import static support.SdkTestSupport.waitFor;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import store.googlepay.GooglePayManager;
import support.SdkTestSupport;

/** Jobs 5-7: product prices, purchase, queryOrder and consume through the Unity bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgePurchaseTest {
    /**
     * Backend paths whose recorded request bodies the tests read; each recorded body is a
     * JSONObject.
     */
    private static final String FAIL_ORDER = "/api/v2.payment/failOrder";
    private static final String VERIFY_ORDER = "/api/v2.payment/verifyOrder";
    private static final String COST = "/api/v2.payment/cost";
    private Activity host;
    private String userId;

    @Before
    public void setUp() throws Exception {
        host = SdkTestSupport.freshHost();
    }

    @Test
    public void pricesOfTheRequestedProductsComeWithTheirCurrency() throws Exception {
        JSONObject prices = loginAndPull("{\"a\":\"gem_100\",\"b\":\"gem_500\"}");

        assertEquals("succeed", prices.getString("result"));
        assertEquals("$0.99", prices.getJSONObject("productInfo").getString("gem_100"));
        assertEquals("$4.99", prices.getJSONObject("productInfo").getString("gem_500"));
        assertEquals("USD", prices.getString("currencyCode"));
    }

    @Test
    public void pricesFailWithUsdForEmptyInputAndBeforeBillingIsUp() throws Exception {
        // Both an empty id list and a call made before any login must answer failed, still naming
        // USD and without productInfo.
        LeyoBridgeUtil.pullProductInfoList("Game", "OnPrices", "");
        JSONObject empty = reply("Game.OnPrices");
        UnityPlayer.clear();
        LeyoBridgeUtil.pullProductInfoList("Game", "OnPrices", "{\"a\":\"gem_100\"}");
        JSONObject notLoggedIn = reply("Game.OnPrices");

        for (JSONObject failed : new JSONObject[]{empty, notLoggedIn}) {
            assertEquals("failed", failed.getString("result"));
            assertEquals("USD", failed.getString("currencyCode"));
            assertFalse(failed.has("productInfo"));
        }
    }

    @Test
    public void unpaidPurchaseAnswersCancelWithItsOrderAndTheBackendRecordsTheFailure() throws Exception {
        loginAndPull("{\"a\":\"gem_100\"}");
        int failures = backend().requests(FAIL_ORDER).size();

        // getOrderId is called before purchase, and its OnOrder answer must match the order_id in
        // the purchase answer.
        LeyoBridgeUtil.getOrderId("Game", "OnOrder");
        LeyoBridgeUtil.purchase("Game", "OnPay", "gem_100", "inapp", "99");
        String orderId = reply("Game.OnOrder").getString("order_id");
        JSONObject pay = reply("Game.OnPay");

        // "cacel" is the literal result the bridge sends for an unpaid purchase and is compared as
        // written.
        assertEquals("cacel", pay.getString("result"));
        assertEquals(orderId, pay.getString("order_id"));
        assertEquals("gem_100", pay.getString("product_id"));
        // The failure report arrives asynchronously, so the test waits until the count grows past
        // the one taken before the purchase.
        waitFor(() -> backend().requests(FAIL_ORDER).size() > failures);
        JSONObject failure = lastRequest(FAIL_ORDER);
        assertEquals("5", failure.getString("status"));
        assertEquals(orderId, failure.getString("order_id"));
        assertEquals(userId, failure.getString("user_id"));
    }

    @Test
    public void paidPurchaseSucceedsOnceTheBackendVerifiesItAndIsConsumed() throws Exception {
        loginAndPull("{\"a\":\"gem_500\"}");

        LeyoBridgeUtil.getOrderId("Game", "OnOrder");
        LeyoBridgeUtil.purchase("Game", "OnPay", "gem_500", "inapp", "499");
        // The order id must be read before the purchase resolves, because pay needs it to build a
        // Purchase for that very order.
        String orderId = orderIdWhileTheStoreIsOpen();
        // Paying while the store is still open lets the SDK verify the order and consume it
        // itself, which the cost request below shows.
        pay(orderId, "gem_500");
        JSONObject pay = reply("Game.OnPay");

        assertEquals("succeed", pay.getString("result"));
        assertEquals(orderId, pay.getString("order_id"));
        assertEquals("gem_500", pay.getString("product_id"));
        // pay_amount is the "499" passed to purchase, read back as 499.0.
        assertEquals(499.0, pay.getDouble("pay_amount"), 0);
        assertEquals(orderId, lastRequest(VERIFY_ORDER).getString("order_id"));
        // Consumption appears as a cost request naming this order.
        waitFor(() -> backend().requests(COST).stream().anyMatch(r -> orderId.equals(r.optString("order_id"))));
    }

    @Test
    public void queryOrderListsVerifiedUnconsumedOrdersUntilConsumed() throws Exception {
        loginAndPull("{\"a\":\"gem_100\"}");
        String first = unpaidOrder("gem_100");
        String second = unpaidOrder("gem_100");
        // This count lets the wait below expect exactly two new verifyOrder requests, one for each
        // order.
        int verified = backend().requests(VERIFY_ORDER).size();
        // Paid after the store answered: the SDK verifies them but leaves them for the game.
        pay(first, "gem_100");
        pay(second, "gem_100");
        waitFor(() -> backend().requests(VERIFY_ORDER).size() == verified + 2);

        LeyoBridgeUtil.queryOrder("Game", "OnQuery");
        // The query answer arrives asynchronously, so the wait polls the latest OnQuery message
        // until it lists the second order.
        waitFor(() -> orderIds(SdkTestSupport.last("Game.OnQuery")).contains(second));
        assertTrue(orderIds(SdkTestSupport.last("Game.OnQuery")).contains(first));

        // Consuming first must send a cost request for it; once that request is recorded, a fresh
        // query must list second but not first.
        LeyoBridgeUtil.consume(first);
        waitFor(() -> backend().requests(COST).stream().anyMatch(r -> first.equals(r.optString("order_id"))));
        UnityPlayer.clear();
        LeyoBridgeUtil.queryOrder("Game", "OnQuery");
        List<String> open = orderIds(replyText("Game.OnQuery"));
        assertTrue(open.contains(second));
        assertFalse(open.contains(first));
    }

    /** Logs in as a guest and pulls prices once the billing connection is up. */
    private JSONObject loginAndPull(String ids) throws Exception {
        // Billing may not answer the first price call, so each try clears messages, calls the
        // bridge, drains the main looper and checks the last answer for succeed.
        userId = initAndLogin(host).getString("userId");
        waitFor(() -> {
            UnityPlayer.clear();
            LeyoBridgeUtil.pullProductInfoList("Game", "OnPrices", ids);
            // idle runs work posted to the main thread, so an answer posted there reaches Unity
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            return String.valueOf(SdkTestSupport.last("Game.OnPrices")).contains("succeed");
        });
        return reply("Game.OnPrices");
    }

    /** A purchase the stand-in store answered unpaid; returns its order id. */
    private String unpaidOrder(String productId) throws Exception {
        UnityPlayer.clear();
        LeyoBridgeUtil.getOrderId("Game", "OnOrder");
        LeyoBridgeUtil.purchase("Game", "OnPay", productId, "inapp", "99");
        assertEquals("cacel", reply("Game.OnPay").getString("result"));
        return reply("Game.OnOrder").getString("order_id");
    }

    /** Runs main-looper tasks one by one until the order id reaches Unity, before the store answers. */
    private static String orderIdWhileTheStoreIsOpen() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Deadline ten seconds from now; the assert inside the loop fails once it has passed.
        long end = System.currentTimeMillis() + 10_000;
        while (SdkTestSupport.last("Game.OnOrder") == null) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // When the main looper is idle, the answer may still come from another thread, so the
            // loop sleeps briefly. Otherwise it runs exactly one task, so the loop can stop right
            // after the order id is posted and before later tasks deliver the store's answer.
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
        return new JSONObject(SdkTestSupport.last("Game.OnOrder")).getString("order_id");
    }

    /** Test-only: Play reports the order as paid. */
    private void pay(String orderId, String productId) throws Exception {
        JSONObject json = new JSONObject().put("orderId", "GPA." + orderId).put("packageName", host.getPackageName())
                .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token-" + orderId).put("obfuscatedAccountId", userId)
                .put("obfuscatedProfileId", orderId).put("acknowledged", false);
        // Reflection reads the private billingClient field and then its listener; if either field
        // is renamed, pay throws NoSuchFieldException.
        Object client = field(GooglePayManager.getInstance(), "billingClient");
        ((PurchasesUpdatedListener) field(client, "listener")).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(new Purchase(json.toString(), "signature-" + orderId)));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static JSONObject lastRequest(String path) {
        List<JSONObject> all = backend().requests(path);
        // With no recorded request on path, get(-1) throws IndexOutOfBoundsException.
        return all.get(all.size() - 1);
    }

    private static List<String> orderIds(String array) {
        List<String> ids = new ArrayList<>();
        try {
            // A null message is read as an empty array, which gives an empty list. Malformed JSON,
            // or an entry without order_id, becomes an IllegalStateException.
            JSONArray orders = new JSONArray(array == null ? "[]" : array);
            for (int i = 0; i < orders.length(); i++) {
                ids.add(orders.getJSONObject(i).getString("order_id"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return ids;
    }
}
