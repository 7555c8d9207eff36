/*
 * Deletes, uploads and downloads a player's saved game data and reads its version, each as one
 * signed, encrypted POST to the binding service. Every public call checks, in order, SDK
 * initialization, login state and a non-null parameter. It then derives a per-request key with
 * RequestSigner, encrypts the JSON body and posts it through the shared HttpClient. Replies arrive
 * asynchronously, and upload, request and version replies are sign-checked and decrypted with that
 * same key before use. Upload, request and delete report through LeyoBindingDataCallback with a
 * LeyoBindingDataBean tagged by operation, while the version query uses its own message-only
 * callback.
 */
package com.vellalia.sdk.abroad.binding;

import app.core.GameSdk;
import app.login.LeyoServerLogin;
import app.net.HttpClient;
import app.net.RequestSigner;

import com.vellalia.sdk.abroad.binding.bean.LeyoBindingDataBean;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingDeleteDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingRequestDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingUploadDataParam;
import com.vellalia.sdk.abroad.binding.bean.LeyoGetGameDataVersionParam;
import com.vellalia.sdk.abroad.binding.callback.LeyoBindingDataCallback;
import com.vellalia.sdk.abroad.binding.callback.LeyoGetGameDataVersionCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LeyoBindingData {

    /**
     * Created lazily by getInstance and reused; the class holds no other state, so each request
     * keeps its own key and nonce in local variables.
     */
    private static LeyoBindingData instance;

    public LeyoBindingData() {
    }

    /**
     * Returns the same instance after the first call; the public constructor can still create
     * others.
     */
    public static LeyoBindingData getInstance() {
        if (instance == null) {
            synchronized (LeyoBindingData.class) {
                instance = new LeyoBindingData();
            }
        }
        return instance;
    }

    /**
     * TOURIST and THIRD are user-type codes not read in this class. UPLOAD, REQUEST and DELETE tag
     * each LeyoBindingDataBean, so one callback can tell which operation finished.
     */
    public static class Param {
        //用户类型(1 游客 2 第三方)
        public static final int TOURIST = 1;
        public static final int THIRD = 2;

        //绑定数据操作类型(upload_data 上传数据 request_data 请求数据 delete_data 删除数据)
        public static final String UPLOAD = "upload_data";
        public static final String REQUEST = "request_data";
        public static final String DELETE = "delete_data";
    }

    /**
     * Codes in this class: "-1" SDK not initialized, "-2" user not logged in, "-101" null
     * parameter, "-3" response sign check failed or reply unreadable, "400" transport failure,
     * otherwise the server status as text. The message is logged even when callback is null.
     */
    private void bindDataFail(String code, String message, LeyoBindingDataCallback callback) {
        LeyoLogUtil.logE(message);
        if (callback != null) {
            callback.onFailed(code, message);
        }
    }

    /**
     * Version failures carry only a message and no code. An uninitialized SDK, a missing login, a
     * bad signature and a transport error therefore differ to the caller only by text.
     */
    private void getGameDataVersionFail(String message, LeyoGetGameDataVersionCallback callback) {
        LeyoLogUtil.logE(message);
        if (callback != null) {
            callback.onFailed(message);
        }
    }

    /*
    删除游戏数据
     */
    public void deleteData(LeyoBindingDeleteDataParam deleteDataParam, LeyoBindingDataCallback callback) {
        // Checks run in a fixed order, so an uninitialized SDK reports -1 even when the user is
        // also logged out or the parameter is null.
        if (!GameSdk.getInstance().isInitialized()) {
            bindDataFail("-1", "sdk not initialized", callback);
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            bindDataFail("-2", "user not login", callback);
            return;
        }
        if (deleteDataParam == null) {
            bindDataFail("-101", "deleteDataParam is null", callback);
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("uid", deleteDataParam.uid);
            object.put("user_id", deleteDataParam.userId);

            String nonceStr = RequestSigner.randomString(16);
            // Seconds since the epoch, e.g. 12_345_678 ms becomes 12_345. This one value goes into
            // both makeSign and buildHeaders.
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSigner.randomNonce();
            // The key from makeSign encrypts the body here, and in the other calls it also
            // decrypts the reply, so it must be the one derived for this request.
            String key = RequestSigner.makeSign(nonce, nonceStr, timestamp);
            // The header request name is a fixed label per method, here deleteData, not taken from
            // the URL.
            HashMap<String, String> headers = RequestSigner.buildHeaders("deleteData", key, nonce, nonceStr, timestamp);
            String jsonStr = object.toString();
            String postFields = RequestSigner.encryptBody(jsonStr, key, nonce);
            String url = "https://data.binding-service.example/api/v2.Third/logout";

            // Returns before the reply arrives; the result goes only to the callback.
            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post(url, postFields, headers, new HttpClient.ResponseCallback<String>() {

                @Override
                public void onReqSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.getInt("status");
                        // Delete succeeds on status 200 alone: the reply body is not decrypted,
                        // and the bean carries just the DELETE tag.
                        if (status == 200) {
                            if (callback != null) {
                                // The bean is built only when a callback exists, since nothing
                                // else receives it.
                                LeyoBindingDataBean dataBean = new LeyoBindingDataBean();
                                dataBean.setBindingDataType(Param.DELETE);
                                callback.onSuccess(dataBean);
                            }
                        } else {
                            // A non-200 reply without a message key makes getString throw, so the
                            // caller gets -3 with the JSON error text rather than the server
                            // status.
                            bindDataFail(String.valueOf(status), json.getString("message"), callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse failures, including a missing status, arrive here as -3 with the
                        // exception's message, which may be null.
                        bindDataFail("-3", e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String error) {
                    LeyoLogUtil.logE("LeyoBindingData deleteGameData onReqFailed\n" + error);
                    bindDataFail("400", error, callback);
                }
            });

        } catch (Exception e) {
            // A failure while building or posting the request is only printed; no callback fires.
            e.printStackTrace();
        }
    }

    /*
    获取游戏数据版本
     */
    public void getGameDataVersion(LeyoGetGameDataVersionParam getGameDataVersionParam,
                                   LeyoGetGameDataVersionCallback callback) {
        // Same check order as the other calls, but failures go through getGameDataVersionFail, so
        // no code accompanies the message.
        if (!GameSdk.getInstance().isInitialized()) {
            getGameDataVersionFail("sdk not initialized", callback);
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            getGameDataVersionFail("user not login", callback);
            return;
        }
        if (getGameDataVersionParam == null) {
            getGameDataVersionFail("getGameDataVersionParam is null", callback);
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("uid", getGameDataVersionParam.uid);
            object.put("user_id", getGameDataVersionParam.userId);
            object.put("third_id", getGameDataVersionParam.thirdId);
            // This body uses the same four keys as requestData's.
            object.put("type", getGameDataVersionParam.type);

            String nonceStr = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSigner.randomNonce();
            String key = RequestSigner.makeSign(nonce, nonceStr, timestamp);
            HashMap<String, String> headers = RequestSigner.buildHeaders("getGameDataVersion", key, nonce, nonceStr, timestamp);
            String postFields = RequestSigner.encryptBody(object.toString(), key, nonce);
            String url = "https://data.binding-service.example/api/v2.Third/getVersion";

            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post(url, postFields, headers, new HttpClient.ResponseCallback<String>() {

                @Override
                public void onReqSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.getInt("status");
                        if (status == 200) {
                            // verifySign uses this request's nonce and decryptData its key, both
                            // captured from the enclosing method.
                            if (RequestSigner.verifySign(json, nonce)) {
                                String decryptStr = RequestSigner.decryptData(json, key, nonce);
                                LeyoLogUtil.logI("LeyoBindingData " + "getGameDataVersion" + " decrypt\n" + decryptStr);
                                JSONObject jsonObject = new JSONObject(decryptStr);
                                // ver is read as a string and passed on unchanged; if it is
                                // missing, getString throws and the caller receives the
                                // exception's message.
                                String ver = jsonObject.getString("ver");
                                if (callback != null) {
                                    callback.onSuccess(ver);
                                }
                            } else {
                                getGameDataVersionFail("check sign fail", callback);
                            }
                        } else {
                            // The server status is dropped here and only its message reaches the
                            // callback; a missing message makes getString throw into the catch
                            // below.
                            getGameDataVersionFail(json.getString("message"), callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getGameDataVersionFail(e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String error) {
                    LeyoLogUtil.logE("LeyoBindingData " + "getGameDataVersion" + " onReqFailed\n" + error);
                    // Transport errors reach the version callback as the raw error text.
                    getGameDataVersionFail(error, callback);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    上传游戏数据
     */
    public void uploadData(LeyoBindingUploadDataParam uploadDataParam, LeyoBindingDataCallback callback) {
        // Sends the game data with its version; on success the decrypted reply supplies last_time,
        // which is copied into the bean.
        if (!GameSdk.getInstance().isInitialized()) {
            bindDataFail("-1", "sdk not initialized", callback);
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            bindDataFail("-2", "user not login", callback);
            return;
        }
        if (uploadDataParam == null) {
            bindDataFail("-101", "uploadDataParam is null", callback);
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("uid", uploadDataParam.uid);
            object.put("user_id", uploadDataParam.userId);
            object.put("data", uploadDataParam.gameData);
            // If gameData or ver is a null object, org.json's put removes the key instead of
            // sending null.
            object.put("ver", uploadDataParam.ver);

            String nonceStr = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSigner.randomNonce();
            String key = RequestSigner.makeSign(nonce, nonceStr, timestamp);
            HashMap<String, String> headers = RequestSigner.buildHeaders("uploadData", key, nonce, nonceStr, timestamp);
            String jsonStr = object.toString();
            String postFields = RequestSigner.encryptBody(jsonStr, key, nonce);
            String url = "https://data.binding-service.example/api/v2.Third/saveFile";

            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post(url, postFields, headers, new HttpClient.ResponseCallback<String>() {

                @Override
                public void onReqSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.getInt("status");
                        if (status == 200) {
                            // Upload is sign-checked and decrypted even though the reply carries
                            // only last_time.
                            if (RequestSigner.verifySign(json, nonce)) {
                                String decryptStr = RequestSigner.decryptData(json, key, nonce);
                                LeyoLogUtil.logI("LeyoBindingData " + "uploadGameData" + " decrypt\n" + decryptStr);
                                JSONObject jsonObject = new JSONObject(decryptStr);
                                // getLong throws if last_time is absent or not a number, and the
                                // caller then gets -3 with the exception message.
                                long lastTime = jsonObject.getLong("last_time");
                                if (callback != null) {
                                    LeyoBindingDataBean dataBean = new LeyoBindingDataBean();
                                    dataBean.setBindingDataType(Param.UPLOAD);
                                    dataBean.setLastTime(lastTime);
                                    callback.onSuccess(dataBean);
                                }
                            } else {
                                bindDataFail("-3", "check sign fail", callback);
                            }
                        } else {
                            bindDataFail(String.valueOf(status), json.getString("message"), callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bindDataFail("-3", e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String error) {
                    LeyoLogUtil.logE("LeyoBindingData " + "uploadGameData" + " onReqFailed\n" + error);
                    // Transport failures use code 400 with the client's error text, as in the
                    // other data calls.
                    bindDataFail("400", error, callback);
                }
            });

        } catch (Exception e) {
            // Build or post failures are only printed; the callback is not invoked.
            e.printStackTrace();
        }
    }

    /*
    请求游戏数据
     */
    public void requestData(LeyoBindingRequestDataParam requestDataParam, LeyoBindingDataCallback callback) {
        // Fetches the stored game data; a successful reply fills the bean with data, ver and
        // last_time under the REQUEST tag.
        if (!GameSdk.getInstance().isInitialized()) {
            bindDataFail("-1", "sdk not initialized", callback);
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            bindDataFail("-2", "user not login", callback);
            return;
        }
        if (requestDataParam == null) {
            bindDataFail("-101", "requestDataParam is null", callback);
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("uid", requestDataParam.uid);
            object.put("user_id", requestDataParam.userId);
            object.put("third_id", requestDataParam.thirdId);
            object.put("type", requestDataParam.type);

            String nonceStr = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSigner.randomNonce();
            String key = RequestSigner.makeSign(nonce, nonceStr, timestamp);
            HashMap<String, String> headers = RequestSigner.buildHeaders("requestData", key, nonce, nonceStr, timestamp);
            String jsonStr = object.toString();
            String postFields = RequestSigner.encryptBody(jsonStr, key, nonce);
            String url = "https://data.binding-service.example/api/v2.Third/getFile";

            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post(url, postFields, headers, new HttpClient.ResponseCallback<String>() {

                @Override
                public void onReqSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.getInt("status");
                        if (status == 200) {
                            if (RequestSigner.verifySign(json, nonce)) {
                                String decryptStr = RequestSigner.decryptData(json, key, nonce);
                                LeyoLogUtil.logI("LeyoBindingData " + "requestGameData" + " decrypt\n" + decryptStr);
                                JSONObject jsonObject = new JSONObject(decryptStr);
                                // All three fields are read before the bean is built, so one
                                // missing key yields -3 and no partial bean reaches the callback.
                                String gameData = jsonObject.getString("data");
                                String ver = jsonObject.getString("ver");
                                long lastTime = jsonObject.getLong("last_time");
                                if (callback != null) {
                                    LeyoBindingDataBean dataBean = new LeyoBindingDataBean();
                                    dataBean.setBindingDataType(Param.REQUEST);
                                    dataBean.setGameData(gameData);
                                    dataBean.setVer(ver);
                                    dataBean.setLastTime(lastTime);
                                    callback.onSuccess(dataBean);
                                }
                            } else {
                                bindDataFail("-3", "check sign fail", callback);
                            }
                        } else {
                            bindDataFail(String.valueOf(status), json.getString("message"), callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bindDataFail("-3", e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String error) {
                    LeyoLogUtil.logE("LeyoBindingData " + "requestGameData" + " onReqFailed\n" + error);
                    // Transport failures use code 400 with the client's error text, as in the
                    // other data calls.
                    bindDataFail("400", error, callback);
                }
            });

        } catch (Exception e) {
            // Build or post failures are only printed; the callback is not invoked.
            e.printStackTrace();
        }
    }
}
