/*
 * Binds a game account to a third-party account, switches that binding, and queries it, each
 * through one signed, encrypted POST. Every public call checks SDK initialization and then a
 * non-null parameter before any network work. It then builds a JSON body, derives a per-request
 * key with RequestSigner, and posts through the shared HttpClient. Results arrive asynchronously
 * on the supplied callback. Bind and change share binding and bindingFail, while the query
 * verifies and decrypts its reply before building a LeyoBindingQueryBean.
 */
package com.vellalia.sdk.abroad.binding;

import com.vellalia.sdk.abroad.binding.bean.LeyoBindingAccountParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingQueryBean;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingQueryParam;
import com.vellalia.sdk.abroad.binding.callback.LeyoAccountBindingCallback;
import com.vellalia.sdk.abroad.binding.callback.LeyoAccountBindingQueryCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import app.core.GameSdk;
import app.net.HttpClient;
import app.net.RequestSigner;

import java.util.HashMap;

import org.json.JSONObject;

public class LeyoAccountBinding {

    /**
     * Shared instance filled lazily by getInstance; being public and non-final, other code can
     * also read or replace it directly.
     */
    public static LeyoAccountBinding instance;

    public LeyoAccountBinding() {
    }

    public static LeyoAccountBinding getInstance() {
        // Creates the instance on the first call and returns the same one afterwards; the
        // constructor stays public, so other instances can still be made.
        if (instance == null) {
            synchronized (LeyoAccountBinding.class) {
                instance = new LeyoAccountBinding();
            }
        }
        return instance;
    }

    /**
     * Values for the third_type field that bindOn and bindChange send from
     * LeyoBindingAccountParam.thirdType; this class does not read them itself.
     */
    public static class Param {
        //第三方账号类型(1 谷歌 2 FB)
        public static final int GOOGLE = 1;
        public static final int FACEBOOK = 2;
    }

    /**
     * Logs even when callback is null, so failures stay visible without a listener. Codes in this
     * class: "-1" SDK not initialized, "-101" null parameter, "-3" response sign check failed or
     * reply unreadable, "400" transport failure, otherwise the server status as text.
     */
    private void bindingFail(String code, String message, LeyoAccountBindingCallback callback) {
        LeyoLogUtil.logE(message);
        if (callback != null) {
            callback.onFailed(code, message);
        }
    }

    /*
    第三方绑定
     */
    public void bindOn(LeyoBindingAccountParam bindingAccountParam, LeyoAccountBindingCallback callback) {
        // The initialization check runs before the null check, so a null parameter on an
        // uninitialized SDK reports -1, not -101.
        if (!GameSdk.getInstance().isInitialized()) {
            bindingFail("-1", "sdk not initialized", callback);
            return;
        }
        if (bindingAccountParam == null) {
            bindingFail("-101", "bindingAccountParam is null", callback);
            return;
        }
        // The endpoint's last path segment, bind_on, becomes the request name that binding passes
        // to buildHeaders.
        binding("https://data.binding-service.example/api/v2.Third/bind_on", bindingAccountParam, callback);
    }

    /*
    切换第三方绑定
     */
    public void bindChange(LeyoBindingAccountParam bindingAccountParam, LeyoAccountBindingCallback callback) {
        if (!GameSdk.getInstance().isInitialized()) {
            bindingFail("-1", "sdk not initialized", callback);
            return;
        }
        if (bindingAccountParam == null) {
            bindingFail("-101", "bindingAccountParam is null", callback);
            return;
        }
        // Same flow as bindOn; only the endpoint differs, so the header request name becomes
        // bind_change.
        binding("https://data.binding-service.example/api/v2.Third/bind_change", bindingAccountParam, callback);
    }

    /**
     * Shared by bindOn and bindChange, whose checks have already ruled out a null
     * bindingAccountParam, so it is dereferenced here without another check. Success needs only
     * status 200 in the reply; the reply body is not decrypted on this path.
     */
    private void binding(String url, LeyoBindingAccountParam bindingAccountParam, LeyoAccountBindingCallback callback) {
        try {
            // Takes the text after the last slash as the request name: for a/b/bind_on,
            // lastIndexOf returns 3 and substring(4) gives bind_on. With no slash, lastIndexOf is
            // -1 and the whole URL is kept.
            String subUrl = url.substring(url.lastIndexOf("/") + 1);

            JSONObject object = new JSONObject();
            object.put("uid", bindingAccountParam.uid);
            object.put("third_id", bindingAccountParam.thirdId);
            object.put("third_type", bindingAccountParam.thirdType);

            String nonceStr = RequestSigner.randomString(16);
            // Seconds, not milliseconds: 12_345_678 ms divides to 12_345. This one reading of the
            // clock feeds both makeSign and buildHeaders.
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSigner.randomNonce();
            // The key derived from nonce, nonceStr and timestamp both fills the headers and
            // encrypts the body, so all four values must belong to this one request.
            String key = RequestSigner.makeSign(nonce, nonceStr, timestamp);
            HashMap<String, String> headers = RequestSigner.buildHeaders(subUrl, key, nonce, nonceStr, timestamp);
            String jsonStr = object.toString();
            String postFields = RequestSigner.encryptBody(jsonStr, key, nonce);

            // Asynchronous: binding returns at once, and the outcome reaches only the callback,
            // through onReqSuccess or onReqFailed.
            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post(url, postFields, headers, new HttpClient.ResponseCallback<String>() {

                @Override
                public void onReqSuccess(String response) {
                    LeyoLogUtil.logI("LeyoAccountBinding " + subUrl + " onReqSuccess\n" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // getInt throws if status is missing or not numeric, which lands in the
                        // catch below as code -3.
                        int status = json.getInt("status");
                        if (status == 200) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            // A non-200 reply without a message key makes getString throw, so the
                            // caller then gets -3 with the JSON error text instead of the server
                            // status.
                            bindingFail(String.valueOf(status), json.getString("message"), callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LeyoLogUtil.logE("LeyoAccountBinding " + subUrl + " Exception\n" + e.getMessage());
                        bindingFail("-3", e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String error) {
                    LeyoLogUtil.logE("LeyoAccountBinding " + subUrl + " onReqFailed\n" + error);
                    // Every transport error is reported as code 400 with the client's error text,
                    // whatever its cause.
                    bindingFail("400", error, callback);
                }
            });

        } catch (Exception e) {
            // An exception while building or sending the request is only printed; no callback is
            // invoked in that case.
            e.printStackTrace();
        }
    }

    /*
    查询第三方 绑定状态及绑定游客
     */
    public void bindQuery(LeyoBindingQueryParam queryParam, LeyoAccountBindingQueryCallback callback) {
        // This method does not go through bindingFail: the -101 path logs nothing, and the
        // callback is called directly.
        if (!GameSdk.getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            if (callback != null) {
                callback.onFailed("-1", "sdk not initialized");
            }
            return;
        }
        if (queryParam == null) {
            if (callback != null) {
                callback.onFailed("-101", "param is null");
            }
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("uid", queryParam.uid);
            object.put("third_id", queryParam.thirdId);
            object.put("type", queryParam.type);

            String nonceStr = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSigner.randomNonce();
            String key = RequestSigner.makeSign(nonce, nonceStr, timestamp);
            // The header request name is the fixed text bindQuery, not the endpoint's last segment
            // as in binding.
            HashMap<String, String> headers = RequestSigner.buildHeaders("bindQuery", key, nonce, nonceStr, timestamp);
            String jsonStr = object.toString();
            String postFields = RequestSigner.encryptBody(jsonStr, key, nonce);
            String url = "https://data.binding-service.example/api/v2.Third/bind_query";

            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post(url, postFields, headers, new HttpClient.ResponseCallback<String>() {

                @Override
                public void onReqSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.getInt("status");
                        if (status == 200) {
                            // Only after status 200 is the reply checked against this request's
                            // nonce and then decrypted with the same key, both captured from the
                            // enclosing method.
                            if (RequestSigner.verifySign(json, nonce)) {
                                String decryptStr = RequestSigner.decryptData(json, key, nonce);
                                LeyoLogUtil.logI("LeyoAccountBinding " + "bindQuery" + " decrypt\n" + decryptStr);
                                JSONObject jsonObject = new JSONObject(decryptStr);
                                // Any missing or mistyped field throws before the bean is built,
                                // so the callback gets -3 and no partially filled result.
                                int isBind = jsonObject.getInt("is_bind");
                                String uid = jsonObject.getString("uid");
                                String bindUserId = jsonObject.getString("user_id");
                                String thirdId = jsonObject.getString("third_id");
                                int thirdType = jsonObject.getInt("third_type");
                                // is_bind maps to a boolean: 1 gives true, and any other number,
                                // e.g. 0 or 2, gives false.
                                LeyoBindingQueryBean bindingQueryBean = new LeyoBindingQueryBean(isBind == 1,
                                        uid, bindUserId, thirdId, thirdType);
                                if (callback != null) {
                                    callback.onSuccess(bindingQueryBean);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed("-3", "check sign fail");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(String.valueOf(status), json.getString("message"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailed("-3", e.getMessage());
                        }
                    }
                }

                @Override
                public void onReqFailed(String error) {
                    LeyoLogUtil.logE("LeyoAccountBinding " + "bindQuery" + " onReqFailed\n" + error);
                    if (callback != null) {
                        callback.onFailed("400", error);
                    }
                }
            });

        } catch (Exception e) {
            // As in binding, a failure before the post is only printed, and the callback is not
            // told.
            e.printStackTrace();
        }
    }
}
