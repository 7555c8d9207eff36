/*
 * Sends analytics events for a logged-in user once the SDK is initialized: reportEvent posts
 * ad-revenue or purchase records, and reportCustomEvent posts a named value. Both build a JSON
 * body from the SDK uid and the login user id. They then derive a per-request seed, a timestamp in
 * seconds, a nonce and a key through RequestSigner, and post the encrypted body with the resulting
 * headers through the shared HttpClient. Results are only logged, so callers never learn whether
 * an event arrived.
 */
package analytics;

import com.vellalia.sdk.abroad.event.LeyoEventParam;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import app.core.GameSdk;
import app.login.LeyoServerLogin;
import app.net.HttpClient;
import app.net.RequestSigner;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * BI 이벤트 관리
 */
public class EventReporter {

    private static EventReporter instance;

    /**
     * Creates the reporter on the first call and returns that same object on every later call.
     */
    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                instance = new EventReporter();
            }
        }
        return instance;
    }

    /**
     * event_type 디스플레이광고 이벤트인 경우 , ecpm 
     * event_type 인앱 구매 이벤트인 경우 , amount 
     * event_type 인앱 구매 이벤트 시 ,third_userid
     *
     */
    public void reportEvent(LeyoEventParam param) {
        // Each failed precondition is logged and ends the call without a request. The initialized
        // flag turns true only after init's config request has succeeded.
        if (!GameSdk.getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            LeyoLogUtil.logE("user not login");
            return;
        }
        if (param == null) {
            LeyoLogUtil.logE("param is null");
            return;
        }

        // revenue feeds both branches: as ecpm text for ads, and as a JSON number named amount for
        // purchases.
        final String eventType = param.eventType;
        double amount = param.revenue;

        LeyoLogUtil.logI("LeyoBI eventType: " + eventType);

        try {
            JSONObject params = new JSONObject();
            params.put("uid", GameSdk.getInstance().getUserId());
            params.put("user_id", LeyoServerLogin.getInstance().getUserId());

            // Only "ads" and "purchase" pick an endpoint and add fields; for any other type url
            // stays empty. A null eventType throws here, inside the try, and is logged by the
            // catch below.
            String url = "";
            if (eventType.equals("ads")) {
                // Prints the value in plain digits with up to 16 decimals and no trailing zeros,
                // for example 1.5E-7 becomes "0.00000015" and 2.0 becomes "2". The point is always
                // ".", whatever the device locale.
                DecimalFormat df = new DecimalFormat("0.################", DecimalFormatSymbols.getInstance(Locale.US));
                params.put("ecpm", df.format(amount));

                url = "https://data.sdk-backend.example/api/v2.user/ads";
            } else if (eventType.equals("purchase")) {
                params.put("amount", amount);
                params.put("third_userid", param.thirdUserId);

                url = "https://data.sdk-backend.example/api/v2.user/purchase";
            }
            params.put("currency", "USD");

            // The seed, timestamp and nonce are new on every call and the key is derived from all
            // three, so each request gets its own key. The timestamp is in whole seconds; for
            // example, 12345678 ms becomes 12345.
            String seed = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000L;
            String nonce = RequestSigner.randomNonce();
            String key = RequestSigner.makeSign(nonce, seed, timestamp);

            // The same key and nonce feed both the headers and encryptBody, so both must come from
            // this one makeSign call. The header action name is the event type itself.
            HashMap<String, String> headers = RequestSigner.buildHeaders(eventType, key, nonce, seed, timestamp);
            String signBody = RequestSigner.encryptBody(params.toString(), key, nonce);

            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post(url, signBody, headers, new HttpClient.ResponseCallback<String>() {
                @Override
                public void onReqSuccess(String data) {
                    LeyoLogUtil.logI("LeyoBI " + eventType + " event onReqSuccess:\n" + data);
                }

                @Override
                public void onReqFailed(String msg) {
                    LeyoLogUtil.logE("LeyoBI " + eventType + " event onReqFailed:\n" + msg);
                }
            });
        } catch (Exception e) {
            // Any exception from the JSON puts, signing or posting is printed and logged here
            // instead of reaching the caller.
            e.printStackTrace();
            LeyoLogUtil.logE("LeyoBI Exception: " + e.getMessage());
        }
    }

    /**
     * 发送自定义事件
     *
     * @param eventName  事件名称
     * @param eventValue 事件值
     */
    public void reportCustomEvent(final String eventName, String eventValue) {
        // Uses the same init and login checks as reportEvent, but the arguments are not
        // null-checked. org.json drops a key whose value is null, so a null eventValue leaves
        // event_value out of the body.
        if (!GameSdk.getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            LeyoLogUtil.logE("user not login");
            return;
        }
        try {
            final String url = "https://data.sdk-backend.example/api/v2.user/custom_event";

            JSONObject params = new JSONObject();
            params.put("uid", GameSdk.getInstance().getUserId());
            params.put("user_id", LeyoServerLogin.getInstance().getUserId());
            params.put("event_name", eventName);
            params.put("event_value", eventValue);

            String seed = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000L;
            String nonce = RequestSigner.randomNonce();
            String key = RequestSigner.makeSign(nonce, seed, timestamp);

            // All custom events share the header action name "event", whatever eventName is.
            HashMap<String, String> headers = RequestSigner.buildHeaders("event", key, nonce, seed, timestamp);
            String signBody = RequestSigner.encryptBody(params.toString(), key, nonce);

            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post(url, signBody, headers, new HttpClient.ResponseCallback<String>() {

                @Override
                public void onReqSuccess(String data) {
                    LeyoLogUtil.logI("LeyoEvent " + eventName + " event onReqSuccess:\n" + data);
                }

                @Override
                public void onReqFailed(String msg) {
                    LeyoLogUtil.logI("LeyoEvent " + eventName + " event onReqFailed:\n" + msg);
                }
            });
        } catch (Exception e) {
            // Exceptions here are only printed and never reach the SDK log.
            e.printStackTrace();
        }
    }

}
