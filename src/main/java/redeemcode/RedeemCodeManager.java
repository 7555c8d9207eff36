/*
 * Queries whether redeem codes are enabled and redeems a code against the backend. Both public
 * calls funnel into post, which checks SDK init and login, builds a signed and encrypted body,
 * sends it, verifies and decrypts the reply, then hands the decrypted data to an inner callback.
 * requestSwitch reads the "open" field from that data and reduces every failure to 0. useCode
 * checks that the data is a JSON array and passes it on, or reports the failure with the code
 * mapping in the class comment.
 */
package redeemcode;

import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import app.core.GameSdk;
import app.login.LeyoServerLogin;
import app.net.HttpClient;
import app.net.RequestSigner;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兑换码：开关查询、使用兑换码
 * Codes on failure: "-1" SDK not initialized, "-2" user not logged in, "-3" response sign check
 * failed or reply unreadable, "400" transport failure, otherwise the server status as text.
 */
public class RedeemCodeManager {

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static RedeemCodeManager instance;

    public static RedeemCodeManager getInstance() {
        if (instance == null) {
            synchronized (RedeemCodeManager.class) {
                instance = new RedeemCodeManager();
            }
        }
        return instance;
    }

    /**
     * Hands on the server's open switch, and 0 on any failure.
     */
    public void requestSwitch(final LeyoRedeemCodeSwitchCallback callback) {
        // The switch request sends no code, so the body holds only uid and user_id.
        post("https://data.sdk-backend.example/api/v2.Redeem/switch", null, new LeyoRedeemCodeCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // getInt throws when "open" is missing or not a number; the catch below turns
                    // that into a closed switch (0).
                    notifySwitch(new JSONObject(data).getInt("open"), callback);
                } catch (Exception e) {
                    LeyoLogUtil.logE("LeyoRedeemCode switch Exception\n" + e.getMessage());
                    notifySwitch(0, callback);
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                notifySwitch(0, callback);
            }
        });
    }

    /**
     * Hands on the code's rewards, a JSON array as text.
     */
    public void useCode(String code, final LeyoRedeemCodeCallback callback) {
        post("https://data.sdk-backend.example/api/v2.Redeem/use", code, new LeyoRedeemCodeCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Parsing then re-serializing makes sure the data is an array; an object or
                    // plain text throws and is reported as "-3".
                    String rewards = new JSONArray(data).toString();
                    if (callback != null) {
                        callback.onSuccess(rewards);
                    }
                } catch (Exception e) {
                    notifyFailed("-3", e.getMessage(), callback);
                }
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                notifyFailed(errCode, errMsg, callback);
            }
        });
    }

    /**
     * Posts {uid, user_id[, code]} signed and encrypted, and hands on the decrypted reply data.
     */
    private void post(final String url, String code, final LeyoRedeemCodeCallback callback) {
        // The init check comes first, so before init the answer is "-1" even when nobody is logged
        // in either.
        if (!GameSdk.getInstance().isInitialized()) {
            notifyFailed("-1", "sdk not initialized", callback);
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            notifyFailed("-2", "user not login", callback);
            return;
        }
        // The action is the last path segment: ".../api/v2.Redeem/use" gives "use". It goes into
        // the request headers and the log lines.
        final String action = url.substring(url.lastIndexOf("/") + 1);
        try {
            JSONObject params = new JSONObject();
            params.put("uid", GameSdk.getInstance().getUserId());
            params.put("user_id", LeyoServerLogin.getInstance().getUserId());
            // Only useCode passes a code; requestSwitch passes null, so the field is left out.
            if (code != null) {
                params.put("code", code);
            }

            String seed = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000L;
            String nonce = RequestSigner.randomNonce();
            // The key comes from the nonce, seed and timestamp. The same key and nonce encrypt
            // this body and later verify and decrypt the reply, so both stay captured for the
            // response handler.
            String key = RequestSigner.makeSign(nonce, seed, timestamp);
            HashMap<String, String> headers = RequestSigner.buildHeaders(action, key, nonce, seed, timestamp);
            String signBody = RequestSigner.encryptBody(params.toString(), key, nonce);

            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post(url, signBody, headers, new HttpClient.ResponseCallback<String>() {
                @Override
                public void onReqSuccess(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        int status = result.getInt("status");
                        // Only status 200 counts as success; any other status is reported as its
                        // text with the server's message, as with "404" and "invalid redeem code"
                        // for an unknown code.
                        if (status == 200) {
                            // The signature is checked before decrypting, so a reply with a
                            // tampered sign never reaches the caller's data.
                            if (!RequestSigner.verifySign(result, nonce)) {
                                notifyFailed("-3", "check sign fail", callback);
                                return;
                            }
                            String data = RequestSigner.decryptData(result, key, nonce);
                            LeyoLogUtil.logI("LeyoRedeemCode " + action + " decrypt\n" + data);
                            // No null check is needed because post's callback is always one of the
                            // anonymous callbacks built in requestSwitch or useCode.
                            callback.onSuccess(data);
                        } else {
                            notifyFailed(String.valueOf(status), result.getString("message"), callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A body that is not JSON, or that is missing status or message, lands
                        // here as "-3".
                        notifyFailed("-3", e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String msg) {
                    LeyoLogUtil.logE("LeyoRedeemCode " + action + " onReqFailed\n" + msg);
                    // Any transport failure is reported as "400", whatever the HTTP client's
                    // message says.
                    notifyFailed("400", msg, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifySwitch(int open, LeyoRedeemCodeSwitchCallback callback) {
        if (callback != null) {
            callback.onResult(open);
        }
    }

    /**
     * Logs the message first, then calls the callback if there is one.
     */
    private void notifyFailed(String code, String msg, LeyoRedeemCodeCallback callback) {
        LeyoLogUtil.logE(msg);
        if (callback != null) {
            callback.onFailed(code, msg);
        }
    }
}
