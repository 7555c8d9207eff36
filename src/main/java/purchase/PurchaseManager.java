/*
 * Talks to the payment server: it creates orders, verifies purchase receipts, reports consumed and
 * failed orders, lists the user's orders, and keeps a persisted queue of receipts awaiting
 * verification. Each network method first requires GameSdk to be initialized and LeyoServerLogin
 * to be logged in. It then builds a JSON body with both user ids, signs and encrypts it through
 * RequestSigner with fresh tokens, and posts it. Where a reply is used, it is signature-checked
 * and decrypted with that same request's tokens. saveLocalOrder appends receipts to a
 * shared-preferences array, checkLocalOrders replays each through verifyOrder, and a successful
 * verification calls deleteLocalOrder to drop it.
 */
package purchase;

import android.app.Activity;
import android.text.TextUtils;

import app.core.GameSdk;
import app.login.LeyoServerLogin;
import app.net.HttpClient;
import app.net.RequestSigner;

import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields besides the singleton. Every request carries its own tokens, and pending
 * receipts live in shared preferences under one key.
 */
public class PurchaseManager {
    private static PurchaseManager instance;

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static PurchaseManager getInstance() {
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                instance = new PurchaseManager();
            }
        }
        return instance;
    }

    /**
     * Asks the server for a new order id before a purchase. The amount is always sent in USD with
     * pay_type 3. The outcome arrives asynchronously in createCallback: onSuccess with the
     * server's order_id, or onFailed with a message.
     */
    public void createOrder(String product_id, double amount, String exra_info,
                            LeyoCreateOrderCallback createCallback) {
        // Both precondition failures are reported synchronously through failCreateOrder, before
        // any request is made.
        if (!GameSdk.getInstance().getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            failCreateOrder("sdk not initialized", createCallback);
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            LeyoLogUtil.logE("user not login");
            failCreateOrder("user not login", createCallback);
            return;
        }
        try {
            Activity activity = GameSdk.getInstance().getInstance().getActivity();
            JSONObject params = new JSONObject();
            // Two ids are sent: uid from GameSdk and user_id from the game-server login, which
            // must already have succeeded.
            params.put("uid", GameSdk.getInstance().getInstance().getUserId());
            params.put("user_id", LeyoServerLogin.getInstance().getUserId());
            params.put("amount", amount);
            params.put("amount_code", "USD");
            params.put("product_id", product_id);
            params.put("pay_type", 3);
            params.put("package", activity.getPackageName());
            params.put("extra_info", exra_info);
            // These are fresh per-request values: a 16-character client token, a timestamp in
            // seconds, and a random server token, with the nonce derived from all three. Being
            // final, they are captured by the response callback, so the reply is checked and
            // decrypted with the same values that sealed the request.
            final String clientToken = RequestSigner.randomString(16);
            final long ts = System.currentTimeMillis() / 1000;
            final String serverToken = RequestSigner.randomNonce();
            final String nonce = RequestSigner.makeSign(serverToken, clientToken, ts);
            // The action name, here createOrder, is the header input that differs between the
            // methods of this class.
            HashMap<String, String> requestHeaders = RequestSigner.buildHeaders("createOrder", nonce, serverToken, clientToken, ts);
            String dataString = params.toString();
            // The body posted is the encrypted form of the JSON, not the JSON itself.
            String cipherText = RequestSigner.encryptBody(dataString, nonce, serverToken);
            HttpClient.getInstance(activity).post(
                    "https://data.shop.example/api/v2.payment/createOrder", cipherText,
                    requestHeaders, new HttpClient.ResponseCallback<String>() {
                        @Override
                        public void onReqSuccess(String response) {
                            try {
                                JSONObject resObj = new JSONObject(response);
                                // Any status other than 200 passes the server's message field to
                                // onFailed.
                                if (resObj.getInt("status") == 200) {
                                    // The signature is checked before decrypting, so a reply that
                                    // fails the check is never decrypted and ends as "check sign
                                    // fail".
                                    if (!RequestSigner.verifySign(resObj, serverToken)) {
                                        failCreateOrder("check sign fail", createCallback);
                                        return;
                                    }
                                    String plainDataText = RequestSigner.decryptData(resObj, nonce, serverToken);
                                    LeyoLogUtil.logI("LeyoGameServerPurchase createOrder decrypt\n" + plainDataText);
                                    JSONObject dataJson = new JSONObject(plainDataText);
                                    // A missing order_id throws here and is reported through the
                                    // catch below with the exception message.
                                    String order_id = dataJson.getString("order_id");
                                    if (null != createCallback) {
                                        createCallback.onSuccess(order_id);
                                    }
                                } else {
                                    String msg = resObj.getString("message");
                                    failCreateOrder(msg, createCallback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parse, signature-helper and decryption exceptions all end in
                                // onFailed, so every path through this handler reaches the
                                // callback when one was given.
                                failCreateOrder(e.getMessage(), createCallback);
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoGameServerPurchase createOrder\n" + error);
                            failCreateOrder(error, createCallback);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把付款数据保存到本地，之后由checkLocalOrders继续验证
     */
    public void saveLocalOrder(String product_id, String order_id, String original_json, String signature) {
        try {
            // Key order matters. deleteLocalOrder rebuilds an object with these four keys in this
            // order and matches entries by string equality, so any change here must be mirrored
            // there.
            JSONObject newOrder = new JSONObject();
            newOrder.put("product_id", product_id);
            newOrder.put("order_id", order_id);
            newOrder.put("original_json", original_json);
            newOrder.put("signature", signature);
            String localOrders = SPUtil.getStringSP(GameSdk.getInstance().getInstance().getActivity(), "leyo_and_local_orders");
            JSONArray localOrdersArr;
            // A missing or empty stored value starts a new array.
            if (!TextUtils.isEmpty(localOrders)) {
                localOrdersArr = new JSONArray(localOrders);
            } else {
                localOrdersArr = new JSONArray();
            }
            // There is no duplicate check: saving the same receipt twice stores two equal entries,
            // which deleteLocalOrder later removes together.
            localOrdersArr.put(newOrder);
            // The whole array is rewritten on every save.
            SPUtil.setStringSP(GameSdk.getInstance().getInstance().getActivity(), "leyo_and_local_orders", localOrdersArr.toString());
        } catch (JSONException e) {
            // If the stored text is not a valid JSON array, the error is logged and the new order
            // is not saved.
            e.printStackTrace();
            LeyoLogUtil.logE("saveLocalOrders Exception:" + e.getMessage());
        }
    }

    /**
     * Null-safe funnel for every createOrder failure.
     */
    private void failCreateOrder(String msg, LeyoCreateOrderCallback createCallback) {
        if (null != createCallback) {
            createCallback.onFailed(msg);
        }
    }

    /**
     * Sends a purchase receipt to the server for checking. Success needs status 200, a valid
     * response signature and a decrypted state of 1. onVerifySuccess then gets the caller's
     * product_id, the server's order_id and pay_amount, and is_test == 1 as a boolean.
     */
    public void verifyOrder(String product_id, String order_id, String original_json, String signature, LeyoVerifyOrderCallback verifyCallback) {
        if (!GameSdk.getInstance().getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            failVerifyOrder("sdk not initialized", verifyCallback);
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            LeyoLogUtil.logE("user not login");
            failVerifyOrder("user not login", verifyCallback);
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("uid", GameSdk.getInstance().getInstance().getUserId());
            params.put("user_id", LeyoServerLogin.getInstance().getUserId());
            // The receipt JSON goes as one string field, not as a nested object.
            params.put("data_json", original_json);
            params.put("order_id", order_id);
            params.put("sign", signature);
            final String clientToken = RequestSigner.randomString(16);
            final long ts = System.currentTimeMillis() / 1000;
            final String serverToken = RequestSigner.randomNonce();
            final String nonce = RequestSigner.makeSign(serverToken, clientToken, ts);
            HashMap<String, String> requestHeaders = RequestSigner.buildHeaders("verifyOrder", nonce, serverToken, clientToken, ts);
            String dataString = params.toString();
            String cipherText = RequestSigner.encryptBody(dataString, nonce, serverToken);
            HttpClient.getInstance(GameSdk.getInstance().getInstance().getActivity()).post(
                    "https://data.shop.example/api/v2.payment/verifyOrder", cipherText,
                    requestHeaders, new HttpClient.ResponseCallback<String>() {
                        @Override
                        public void onReqSuccess(String response) {
                            try {
                                JSONObject resObj = new JSONObject(response);
                                int status = resObj.getInt("status");
                                // This is read before the status check, so a reply without a
                                // message field throws even on status 200 and ends in
                                // onVerifyFailed via the catch.
                                String msg = resObj.getString("message");
                                if (status == 200) {
                                    if (!RequestSigner.verifySign(resObj, serverToken)) {
                                        failVerifyOrder("check sign fail", verifyCallback);
                                        return;
                                    }
                                    String plainDataText = RequestSigner.decryptData(resObj, nonce, serverToken);
                                    LeyoLogUtil.logI("LeyoGameServerPurchase verifyOrder decrypt\n" + plainDataText);
                                    JSONObject dataJson = new JSONObject(plainDataText);

                                    // Any state other than 1, such as 0, is reported as "order
                                    // check sign fail".
                                    int stateCheck = dataJson.getInt("state");
                                    if (stateCheck == 1) {
                                        String order_id = dataJson.getString("order_id");
                                        double pay_amout = dataJson.getDouble("pay_amount");
                                        int is_test = dataJson.getInt("is_test");
                                        if (null != verifyCallback) {
                                            // product_id is the argument given to verifyOrder,
                                            // while order_id is read from the decrypted reply.
                                            verifyCallback.onVerifySuccess(product_id, order_id, pay_amout, is_test == 1);
                                        }
                                    } else {
                                        failVerifyOrder("order check sign fail", verifyCallback);

                                    }
                                } else {
                                    failVerifyOrder(msg, verifyCallback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LeyoLogUtil.logE("LeyoGameServerPurchase verifyOrder\n" + e.getMessage());
                                // Any exception in the handler ends here, including a missing
                                // state, order_id, pay_amount or is_test.
                                failVerifyOrder(e.getMessage(), verifyCallback);
                            }
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoGameServerPurchase verifyOrder\n" + error);
                            failVerifyOrder(error, verifyCallback);
                        }
                    });
        } catch (
                Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null-safe funnel for every verifyOrder failure.
     */
    private void failVerifyOrder(String msg, LeyoVerifyOrderCallback verifyCallback) {
        if (null != verifyCallback) {
            verifyCallback.onVerifyFailed(msg);
        }
    }

    /**
     * Reports an order as consumed, fire-and-forget: failed preconditions only log and return, and
     * the server reply is only logged.
     */
    public void consumeOrder(String order_id) {
        if (!GameSdk.getInstance().getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            LeyoLogUtil.logE("user not login");
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("uid", GameSdk.getInstance().getInstance().getUserId());
            params.put("user_id", LeyoServerLogin.getInstance().getUserId());
            params.put("order_id", order_id);
            final String clientToken = RequestSigner.randomString(16);
            final long ts = System.currentTimeMillis() / 1000;
            final String serverToken = RequestSigner.randomNonce();
            final String nonce = RequestSigner.makeSign(serverToken, clientToken, ts);
            HashMap<String, String> requestHeaders = RequestSigner.buildHeaders("consume", nonce, serverToken, clientToken, ts);
            String dataString = params.toString();
            String cipherText = RequestSigner.encryptBody(dataString, nonce, serverToken);
            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post(
                    "https://data.shop.example/api/v2.payment/cost", cipherText,
                    requestHeaders, new HttpClient.ResponseCallback<String>() {
                        @Override
                        public void onReqSuccess(String response) {
                            LeyoLogUtil.logI("LeyoGameServerPurchase consume\n" + response);
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoGameServerPurchase consume\n" + error);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's orders. queryCallback is called only when the reply has status 200,
     * passes the signature check and decrypts to a non-empty array. Every other outcome, including
     * an empty list, is only logged or silent.
     */
    public void queryOrder(LeyoQueryOrderCallback queryCallback) {
        if (!GameSdk.getInstance().getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            LeyoLogUtil.logE("user not login");
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("uid", GameSdk.getInstance().getInstance().getUserId());
            params.put("user_id", LeyoServerLogin.getInstance().getUserId());
            final String clientToken = RequestSigner.randomString(16);
            final long ts = System.currentTimeMillis() / 1000;
            final String serverToken = RequestSigner.randomNonce();
            final String nonce = RequestSigner.makeSign(serverToken, clientToken, ts);
            HashMap<String, String> requestHeaders = RequestSigner.buildHeaders("queryOrder", nonce, serverToken, clientToken, ts);
            String dataString = params.toString();
            String cipherText = RequestSigner.encryptBody(dataString, nonce, serverToken);
            HttpClient.getInstance(GameSdk.getInstance().getInstance().getActivity()).post(
                    "https://data.shop.example/api/v2.payment/queryOrder", cipherText,
                    requestHeaders, new HttpClient.ResponseCallback<String>() {
                        @Override
                        public void onReqSuccess(String response) {
                            LeyoLogUtil.logI("LeyoGameServerPurchase queryOrder\n" + response);
                            try {
                                JSONObject resObj = new JSONObject(response);
                                if (resObj.getInt("status") == 200) {
                                    if (!RequestSigner.verifySign(resObj, serverToken)) {
                                        // A bad signature returns with neither a log line nor a
                                        // callback.
                                        return;
                                    }
                                    String plainDataText = RequestSigner.decryptData(resObj, nonce, serverToken);
                                    LeyoLogUtil.logI("LeyoGameServerPurchase queryOrder decrypt\n" + plainDataText);
                                    // The decrypted payload must be a JSON array; anything else
                                    // throws and is logged by the catch below.
                                    JSONArray dataJson = new JSONArray(plainDataText);
                                    if (dataJson.length() > 0) {
                                        // The array is wrapped so the caller gets one object
                                        // string: for example, [{"order_id":"a1"}] becomes
                                        // {"data":[{"order_id":"a1"}]}.
                                        JSONObject allData = new JSONObject();
                                        allData.put("data", dataJson);
                                        if (null != queryCallback) {
                                            queryCallback.onResult(allData.toString());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LeyoLogUtil.logE("LeyoGameServerPurchase queryOrder\n" + e.getMessage());
                            }

                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoGameServerPurchase queryOrder\n" + error);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a failed purchase with the caller's status text and message. Like consumeOrder, it
     * gives the caller no result and only logs the reply.
     */
    public void failOrder(String status, String order_id, String failMsg) {
        if (!GameSdk.getInstance().getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            LeyoLogUtil.logE("user not login");
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("status", status);
            params.put("order_id", order_id);
            params.put("fail_msg", failMsg);
            params.put("uid", GameSdk.getInstance().getUserId());
            params.put("user_id", LeyoServerLogin.getInstance().getUserId());
            params.put("order_id", order_id);
            final String clientToken = RequestSigner.randomString(16);
            final long ts = System.currentTimeMillis() / 1000;
            final String serverToken = RequestSigner.randomNonce();
            final String nonce = RequestSigner.makeSign(serverToken, clientToken, ts);
            HashMap<String, String> requestHeaders = RequestSigner.buildHeaders("failOrderEvent", nonce, serverToken, clientToken, ts);
            String dataString = params.toString();
            String cipherText = RequestSigner.encryptBody(dataString, nonce, serverToken);
            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post(
                    "https://data.shop.example/api/v2.payment/failOrder", cipherText,
                    requestHeaders, new HttpClient.ResponseCallback<String>() {
                        @Override
                        public void onReqSuccess(String response) {
                            LeyoLogUtil.logI("LeyoGameServerPurchase failOrderEvent\n" + response);
                        }

                        @Override
                        public void onReqFailed(String error) {
                            LeyoLogUtil.logE("LeyoGameServerPurchase failOrderEvent\n" + error);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries verification for every saved receipt. The loop starts requests for all entries
     * without waiting, each with its own callback. An entry is deleted only after its own
     * verification succeeds, so failed ones stay for the next call.
     */
    public void checkLocalOrders() {
        try {
            String localOrders = SPUtil.getStringSP(GameSdk.getInstance().getInstance().getActivity(), "leyo_and_local_orders");
            if (!TextUtils.isEmpty(localOrders)) {
                JSONArray localOrdersArr = new JSONArray(localOrders);
                if (localOrdersArr.length() > 0) {
                    for (int i = 0; i < localOrdersArr.length(); i++) {
                        // An entry that is not an object, or that lacks any of the four keys,
                        // throws here. That ends the loop and leaves later entries unchecked until
                        // the next call.
                        JSONObject newOrder = localOrdersArr.getJSONObject(i);
                        String product_id = newOrder.getString("product_id");
                        String order_id = newOrder.getString("order_id");
                        String original_json = newOrder.getString("original_json");
                        String signature = newOrder.getString("signature");
                        // If the user is not logged in yet, verifyOrder reports failure at once
                        // and the entry stays stored.
                        PurchaseManager.getInstance().verifyOrder(product_id, order_id, original_json, signature, new LeyoVerifyOrderCallback() {
                            @Override
                            public void onVerifyFailed(String s) {
                                LeyoLogUtil.logE("checkLocalOrders onVerifyFailed: " + s);
                            }

                            @Override
                            public void onVerifySuccess(String product_id, String order_id, double v, boolean b) {
                                // Deletion uses the order_id returned by the server plus the
                                // original_json and signature captured from this entry, so the
                                // record is removed only if the server's order_id equals the
                                // stored one.
                                LeyoLogUtil.logI("checkLocalOrders onVerifySuccess");
                                //验证成功后删除本地记录
                                PurchaseManager.this.deleteLocalOrder(product_id, order_id, original_json, signature);
                            }
                        });
                    }
                } else {
                    LeyoLogUtil.logV("checkLocalOrders: no local orders");
                }
            } else {
                LeyoLogUtil.logV("checkLocalOrders: no local orders");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LeyoLogUtil.logE("checkLocalOrders Exception:" + e.getMessage());
        }
    }

    /**
     * 验证完成后删除本地的记录
     */
    public void deleteLocalOrder(String product_id, String order_id, String original_json, String signature) {
        // Removes every stored entry equal to the given four fields and writes the shortened array
        // back.
        try {
            String localOrdersString = SPUtil.getStringSP(GameSdk.getInstance().getInstance().getActivity(), "leyo_and_local_orders");
            LeyoLogUtil.logI("deleteLocalOrders: local orders before: " + localOrdersString);
            // A stored value that is not a valid array throws a JSONException, which is logged
            // below.
            JSONArray localOrders = new JSONArray(localOrdersString);
            if (localOrders.length() > 0) {
                // Rebuilt with the same keys in the same order as saveLocalOrder, so a matching
                // stored entry has an identical string form.
                JSONObject newOrder = new JSONObject();
                newOrder.put("product_id", product_id);
                newOrder.put("order_id", order_id);
                newOrder.put("original_json", original_json);
                newOrder.put("signature", signature);
                for (int i = 0; i < localOrders.length(); i++) {
                    JSONObject jsonObject = localOrders.getJSONObject(i);
                    // Trace for [A, B, A] with A as the target: i=0 removes A, giving [B, A], and
                    // i returns to 0; B does not match; i=1 removes A, leaving [B].
                    if (jsonObject.toString().equals(newOrder.toString())) {
                        // The next entry moves into slot i, so i steps back to check it too.
                        localOrders.remove(i--);
                        // The array is saved after each removal rather than once after the loop.
                        SPUtil.setStringSP(GameSdk.getInstance().getInstance().getActivity(), "leyo_and_local_orders", localOrders.toString());
                        LeyoLogUtil.logI("deleteLocalOrders: local orders delete after: "
                                + SPUtil.getStringSP(GameSdk.getInstance().getInstance().getActivity(), "leyo_and_local_orders"));
                    }
                }
            } else {
                LeyoLogUtil.logV("deleteLocalOrders: no local orders");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LeyoLogUtil.logE("deleteLocalOrders Exception:" + e.getMessage());
        }
    }
}
