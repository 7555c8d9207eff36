/*
 * Sends a game's player data to a remote service and reads it back: online time, a device login
 * record, shared parameters, client config, and a save file that can be uploaded, fetched or
 * deleted. Most calls first check that the SDK is initialised and a user is logged in. They then
 * build a JSON body with the SDK uid and the login user id, get a fresh nonce, timestamp and key
 * from RequestSigner, encrypt the body and post it through HttpClient. A status-200 reply is
 * signature-checked and decrypted with the same nonce and key, then turned into a bean for the
 * caller's callback. Other statuses, transport errors and parse errors go to onFailed through
 * helpers that skip a null callback. getConfigs sends a plain JSON body with app-id and version
 * headers and has no guards.
 */
package app.gamedata;

import android.app.Activity;
import android.text.TextUtils;

import com.vellalia.sdk.abroad.gameData.bean.LeyoParams;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRecordBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRecordParam;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoRecordCallback;
import com.vellalia.sdk.abroad.utils.IDUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.core.GameSdk;
import app.login.LeyoServerLogin;
import app.net.HttpClient;
import app.net.RequestSigner;

/**
 * A shared instance with no fields of its own: every method reads the uid, the user id, the
 * activity and the version from the SDK and login singletons at the moment it is called, so
 * results follow whatever those hold at that time.
 */
public class GameDataApi {
    /**
     * Set lazily by getInstance; it is public and static, so other code can read it directly.
     */
    public static GameDataApi instance = null;

    /**
     * Builds the instance on the first call and returns that same object on later calls.
     */
    public static GameDataApi getInstance() {
        if (instance == null) {
            synchronized (GameDataApi.class) {
                instance = new GameDataApi();
            }
        }
        return instance;
    }

    /**
     * 上报用户在线时长
     * @param reportStatus 时长（整数字符串）
     */
    public void reportUserOnline(String reportStatus){
        // On either guard the method logs and returns before building anything, and the caller
        // gets no result because this method takes no callback.
        if (!GameSdk.getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            LeyoLogUtil.logE("user not login");
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("uid", GameSdk.getInstance().getUserId());
            body.put("user_id", LeyoServerLogin.getInstance().getUserId());
            // parseInt throws NumberFormatException for null, empty or non-integer text such as
            // "12.5". The outer catch only prints it, so no request is sent.
            body.put("length", Integer.parseInt(reportStatus));
            // Each call makes its own random string, timestamp and nonce. The timestamp is in
            // whole seconds, so 12,345 ms becomes 12. makeSign combines all three into the key
            // that is passed to both buildHeaders and encryptBody.
            String nonceStr = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce16 = RequestSigner.randomNonce();
            String key = RequestSigner.makeSign(nonce16, nonceStr, timestamp);
            // The action name passed here ("userOnline") is different in each method, so the
            // headers name the operation along with the signing values.
            HashMap<String, String> authHeaders =
                    RequestSigner.buildHeaders("userOnline", key, nonce16, nonceStr, timestamp);
            // The server gets only the encrypted form of the JSON text. It is encrypted with the
            // same key and nonce that went into the headers.
            String reqBody = RequestSigner.encryptBody(body.toString(),key,nonce16);
            // The reply is only logged. Nothing is parsed or checked, and there is no callback to
            // notify.
            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post("https://data.cloudsave.example/api/v2.index/online",reqBody,authHeaders, new HttpClient.ResponseCallback<String>(){
                @Override
                public void onReqSuccess(String resq) {
                    LeyoLogUtil.logI("LeyoGameServerData userOnline onReqSuccess\n" + resq);


                }

                @Override
                public void onReqFailed(String err) {
                    LeyoLogUtil.logE("LeyoGameServerData userOnline onReqFailed\n" + err);
                }
            });
        } catch (Exception e) {
            // This catches failures while building, signing or encrypting the request. Failures in
            // the asynchronous reply arrive through the callback above instead.
            e.printStackTrace();
        }
    }

    /**
     * 设备登录状态上报接口
     */
    public void setRecord(LeyoRecordParam recordParam){
        if (!GameSdk.getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            LeyoLogUtil.logE("user not login");
            return;
        }
        // The null check on the parameter comes after the init and login guards, so a missing SDK
        // or login is reported first.
        if (recordParam == null) {
            LeyoLogUtil.logE("recordParam is null");
            return;
        }


        try {
            JSONObject body = new JSONObject();
            body.put("uid", GameSdk.getInstance().getUserId());
            body.put("user_id", LeyoServerLogin.getInstance().getUserId());
            body.put("login_md5", recordParam.mLoginMd5);
            // The flag is sent as 1 or 0, and getRecord reads it back the same way: only 1 becomes
            // true.
            body.put("is_pay", recordParam.mIsPay ? 1 : 0);
            String nonceStr = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce16 = RequestSigner.randomNonce();
            String key = RequestSigner.makeSign(nonce16, nonceStr, timestamp);
            HashMap<String, String> authHeaders =
                    RequestSigner.buildHeaders("setRecord", key, nonce16, nonceStr, timestamp);
            String reqBody = RequestSigner.encryptBody(body.toString(),key,nonce16);
            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post("https://data.cloudsave.example/api/v2.Game/updateRecord",reqBody,authHeaders,new HttpClient.ResponseCallback<String>(){
                @Override
                public void onReqSuccess(String resq) {
                    // A successful reply is logged but not verified or decrypted, because this
                    // method has no callback to report to.
                    LeyoLogUtil.logI("LeyoGameServerData setRecord onReqSuccess\n" + resq);
                }

                @Override
                public void onReqFailed(String err) {
                    LeyoLogUtil.logE("LeyoGameServerData setRecord onReqFailed\n" + err);
                }
            });
        } catch (Exception e) {
            // A build or encrypt failure is printed and dropped, and the caller is never told
            // about it.
            e.printStackTrace();
        }
    }

    /**
     * 查询设备登录状态
     * @param callback 请求回调
     */
    public void getRecord(LeyoRecordCallback callback){
        if (!GameSdk.getInstance().isInitialized()) {
            // reportRecordFailure logs the message itself, so these guards do not call the logger
            // separately as the other methods do.
            reportRecordFailure("sdk not initialized", callback);
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            reportRecordFailure("user not login", callback);
            return;
        }

        try {
            JSONObject body = new JSONObject();
            body.put("uid", GameSdk.getInstance().getUserId());
            body.put("user_id", LeyoServerLogin.getInstance().getUserId());
            String nonceStr = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce16 = RequestSigner.randomNonce();
            String key = RequestSigner.makeSign(nonce16, nonceStr, timestamp);
            HashMap<String, String> authHeaders =
                    RequestSigner.buildHeaders("getRecord", key, nonce16, nonceStr, timestamp);
            String reqBody = RequestSigner.encryptBody(body.toString(),key,nonce16);
            // The anonymous callback captures this call's key and nonce16. That is why
            // verification and decryption of the reply must happen here and not in a separate
            // request.
            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post("https://data.cloudsave.example/api/v2.Game/getRecord",reqBody,authHeaders,new HttpClient.ResponseCallback<String>(){
                @Override
                public void onReqSuccess(String res) {
                    try {
                        JSONObject root = new JSONObject(res);
                        // Only 200 counts as success, and any other value passes the reply's
                        // "message" to the callback.
                        int status = root.getInt("status");
                        if (status == 200) {
                            // The signature is checked against the nonce sent with this request
                            // before any data is decrypted. A mismatch is reported as "check sign
                            // fail" and the payload is not used.
                            if (!RequestSigner.verifySign(root, nonce16)) {
                                reportRecordFailure("check sign fail", callback);
                                return;
                            }
                            // The decrypt call uses the same key and nonce that encrypted the
                            // request body.
                            String record = RequestSigner.decryptData(root, key, nonce16);
                            LeyoLogUtil.logI("LeyoGameServerData getRecord decrypt\n" + record);
                            // An empty result or the literal text "null" means no record is stored
                            // yet. This counts as success with an empty md5 and a not-paid flag,
                            // not as a failure.
                            if (TextUtils.isEmpty(record)|| record.equals("null")){
                                if (callback != null) {
                                    callback.onSuccess(new LeyoRecordBean("", false));
                                }
                                return;
                            }
                            // If login_md5 or is_pay is missing, or the text is not a JSON object,
                            // a JSONException is thrown. The catch below sends its message to
                            // onFailed.
                            JSONObject dataObj = new JSONObject(record);
                            String md5 = dataObj.getString("login_md5");
                            // Any value other than exactly 1 gives false, so 0 and 2 both mean not
                            // paid.
                            boolean isPay = dataObj.getInt("is_pay") == 1;
                            LeyoRecordBean bean = new LeyoRecordBean(md5, isPay);
                            if (callback != null) callback.onSuccess(bean);
                        } else {
                            // getString throws when the reply has no "message" key. In that case
                            // the catch reports the exception text in its place.
                            reportRecordFailure(root.getString("message"), callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // getMessage can be null, and that null is passed on to onFailed as it is.
                        reportRecordFailure(e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String err) {
                    LeyoLogUtil.logE("LeyoGameServerData getRecord onReqFailed\n" + err);
                    reportRecordFailure(err, callback);
                }
            });
        } catch (Exception e) {
            // Errors while preparing the request reach neither the log helper nor the callback.
            // They are only printed.
            e.printStackTrace();
        }
    }
    /**
     * 获取公共参数
     * @param param 请求字段
     * @param callback 回调参数
     */
    public void getParams(String param, LeyoParamsCallback callback){
        // Only initialisation is checked here. A request is still sent without a login, with
        // whatever user id the login singleton returns at that moment.
        if (!GameSdk.getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            reportParamsFailure("sdk not initialized", callback);
            return;
        }
        try {
            String uid = GameSdk.getInstance().getUserId();
            // If the SDK has no uid yet, which includes null, the device's Android ID is sent in
            // its place, so parameters can be fetched before a uid exists.
            if (TextUtils.isEmpty(uid)){
                uid = IDUtil.getAndroidId(GameSdk.getInstance().getActivity());
            }
            JSONObject body = new JSONObject();
            body.put("uid", uid);
            body.put("user_id", LeyoServerLogin.getInstance().getUserId());
            // The caller's argument goes into the "platform" field.
            body.put("platform", param);
            String nonceStr = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce16 = RequestSigner.randomNonce();
            String key = RequestSigner.makeSign(nonce16, nonceStr, timestamp);
            HashMap<String, String> authHeaders =
                    RequestSigner.buildHeaders("getParams", key, nonce16, nonceStr, timestamp);
            String reqBody = RequestSigner.encryptBody(body.toString(),key,nonce16);
            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post("https://data.cloudsave.example/api/v2.index/params",reqBody,authHeaders,new HttpClient.ResponseCallback<String>(){
                @Override
                public void onReqSuccess(String res) {
                    try {
                        JSONObject root = new JSONObject(res);
                        int status = root.getInt("status");
                        if (status == 200) {
                            if (!RequestSigner.verifySign(root, nonce16)) {
                                reportParamsFailure("check sign fail", callback);
                                return;
                            }
                            String params = RequestSigner.decryptData(root, key, nonce16);
                            LeyoLogUtil.logI("LeyoGameServerData getParams decrypt\n" + params);
                            // nextValue reads the decrypted text only to learn its JSON type. A
                            // JSON object is parsed below. An array, a bare string or JSON null is
                            // reported as a failure with the server-side not-configured message.
                            Object dataObj = new JSONTokener(params).nextValue();
                            if (dataObj instanceof JSONObject) {
                                // Parsing happens only when a callback exists. With a null
                                // callback the reply is verified and decrypted, then dropped.
                                if (callback != null) {
                                    JSONObject dataObject = new JSONObject(params);
                                    // All four keys are required, and any one missing throws into
                                    // the catch below. The result is built with qq before email,
                                    // which is not the order they are read in.
                                    String param = dataObject.getString("param");
                                    String information = dataObject.getString("information");
                                    String email = dataObject.getString("email");
                                    String qq = dataObject.getString("qq");
                                    LeyoParams leyoParams = new LeyoParams(param, information,qq,email);
                                    callback.onSuccess(leyoParams);
                                }
                            } else {
                                reportParamsFailure("后台未配置有公共参数", callback);
                            }
                        } else {
                            reportParamsFailure(root.getString("message"), callback);
                        }
                    } catch (Exception e) {
                        // This catch also covers exceptions thrown by the caller's onSuccess, so
                        // such an exception is passed back to that same callback's onFailed.
                        e.printStackTrace();
                        String msg = e.getMessage();
                        LeyoLogUtil.logE("LeyoGameServerData getParams Exception\n" + msg);
                        reportParamsFailure(msg, callback);
                    }
                }

                @Override
                public void onReqFailed(String err) {
                    LeyoLogUtil.logE("LeyoGameServerData getParams onReqFailed\n" + err);
                    reportParamsFailure(err, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the reply handler, a failure here is only logged. The callback is not
            // notified.
            LeyoLogUtil.logE("LeyoGameServerData getParams Exception\n" + e.getMessage());
        }
    }
    /**
     * 获取Config配置
     * @param activity 上下文
     * @param callback 回调
     */
    public void getConfigs(Activity activity, LeyoConfigsCallback callback) {
        // getConfigs has no init or login guard. It uses the activity it is given, not the SDK's
        // stored one, so it can run before initialisation has completed.
        try {
            JSONObject body = new JSONObject();
            body.put("uid", GameSdk.getInstance().getUserId());
            // Only the app id and the SDK version are sent as headers. There is no nonce,
            // signature or body encryption, and the body is the plain JSON text.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-LEYO-APP-ID", GameSdk.getInstance().getAppId());
            headers.put("X-LEYO-VERSION", GameSdk.getInstance().getSdkVersion());
            HttpClient.getInstance(activity).post("https://data.cloudsave.example/api/v2.index/config",body.toString(),headers,new HttpClient.ResponseCallback<String>(){
                @Override
                public void onReqSuccess(String res) {
                    // The whole raw reply is logged at verbose level before parsing, because this
                    // reply is not encrypted.
                    LeyoLogUtil.logV("LeyoGameServerData getConfigs onReqSuccess\n" + res);
                    try {
                        JSONObject root = new JSONObject(res);
                        int status = root.getInt("status");
                        if (status == 200) {
                            // The reply must contain a "data" object with both "key" and
                            // "xml_key". Without them a JSONException reaches the catch below.
                            JSONObject dataObj = root.getJSONObject("data");
                            String key = dataObj.getString("key");
                            String xmlKey = dataObj.getString("xml_key");
                            if (callback != null) {
                                callback.onSuccess(key, xmlKey);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(root.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String msg = e.getMessage();
                        LeyoLogUtil.logE("LeyoGameServerData getConfigs Exception\n" + msg);
                        if (callback != null) {
                            callback.onFailed(msg);
                        }
                    }
                }

                @Override
                public void onReqFailed(String err) {
                    LeyoLogUtil.logE("LeyoGameServerData getConfig onReqFailed\n" + err);
                    if (callback != null) {
                        callback.onFailed(err);
                    }
                }
            });

        } catch (JSONException e) {
            // Unlike every other method, a failure while building the body is thrown back to the
            // caller as an unchecked exception instead of being printed.
            throw new RuntimeException(e);
        }
    }
    /**
     * 上传数据
     * @param data 数据
     * @param callback 回调
     */
    public void uploadGameData(String data, LeyoGameServerDataUploadCallback callback) {
        // Uploads the save for the logged-in user and tags it with the SDK version as the data
        // version.
        sendUploadRequest(data, LeyoServerLogin.getInstance().getUserId(), GameSdk.getInstance().getSdkVersion(), callback);
    }

    /**
     * 上传数据
     * @param data 数据
     * @param userId 用户ID，可作为AccountId使用
     * @param callback 回调
     */
    public void uploadGameData(String data, String userId, LeyoGameServerDataUploadCallback callback) {
        // Same as the first overload, but the save is stored under the user id the caller
        // supplies.
        sendUploadRequest(data,userId,GameSdk.getInstance().getSdkVersion(),callback);
    }

    /**
     * 上传数据（当前登录用户，指定版本）
     * @param data 数据
     * @param gameVersion 数据版本
     * @param callback 回调
     */
    public void uploadGameDataByVer(String data, String gameVersion, LeyoGameServerDataUploadCallback callback) {
        // Uses the logged-in user and a version supplied by the caller, which the server stores in
        // "ver" and fetches return unchanged.
        sendUploadRequest(data,LeyoServerLogin.getInstance().getUserId(),gameVersion,callback);
    }

    /**
     * All three upload overloads end up here. The guards run inside this method, so a user id
     * resolved by an overload before the login check can come from a logged-out session.
     */
    private void sendUploadRequest(String data, String userId, String gameVersion, LeyoGameServerDataUploadCallback callback) {
        if (!GameSdk.getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            reportUploadFailure("sdk not initialized", callback);
            return;
        }

        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            LeyoLogUtil.logE("user not login");
            reportUploadFailure("user not login", callback);
            return;
        }

        try {
            JSONObject body = new JSONObject();
            body.put("uid", GameSdk.getInstance().getUserId());
            body.put("user_id", userId);
            // The save data is put in as a JSON string value. Quotes and newlines in it are
            // escaped by JSONObject, not parsed as nested JSON.
            body.put("data", data);
            body.put("ver", gameVersion);
            String nonceStr = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce16 = RequestSigner.randomNonce();
            String key = RequestSigner.makeSign(nonce16, nonceStr, timestamp);
            HashMap<String, String> authHeaders =
                    RequestSigner.buildHeaders("upload", key, nonce16, nonceStr, timestamp);
            String reqBody = RequestSigner.encryptBody(body.toString(),key,nonce16);
            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post("https://data.cloudsave.example/api/v2.user/saveFile",reqBody,authHeaders,new HttpClient.ResponseCallback<String>(){
                @Override
                public void onReqSuccess(String res) {
                    try {
                        JSONObject root = new JSONObject(res);
                        int status = root.getInt("status");
                        if (status == 200) {
                            // The reply signature is checked against this request's nonce before
                            // its payload is trusted.
                            if (!RequestSigner.verifySign(root, nonce16)) {
                                reportUploadFailure("check sign fail", callback);
                                return;
                            }
                            String record = RequestSigner.decryptData(root, key, nonce16);
                            LeyoLogUtil.logI("LeyoGameServerData uploadGameData decrypt\n" + record);
                            JSONObject dataObj = new JSONObject(record);
                            // last_time is the only field read back. If it is missing or not
                            // numeric, a JSONException is thrown and the upload is reported as
                            // failed, even though the server returned 200.
                            long lastTime = dataObj.getLong("last_time");
                            LeyoUploadDataBean bean = new LeyoUploadDataBean(lastTime);
                            if (callback != null) {
                                callback.onSuccess(bean);
                            }
                        } else {
                            reportUploadFailure(root.getString("message"), callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This covers parse and decrypt errors as well as exceptions thrown by
                        // onSuccess, and all of them go to onFailed.
                        reportUploadFailure(e.getMessage(), callback);
                    }

                }

                @Override
                public void onReqFailed(String err) {
                    LeyoLogUtil.logE("LeyoGameServerData uploadGameData onReqFailed\n" + err);
                    reportUploadFailure(err,callback);
                }
            });
        } catch (Exception e) {
            // An exception here happens before the post, so the callback is never told.
            e.printStackTrace();
        }
    }


    /**
     * 请求数据
     * @param callback 回调
     */
    public void requestGameData(LeyoGameServerDataRequestCallback callback) {
        // Uses the logged-in user's id. It is read before the login guard runs, and that guard
        // then rejects the call if no one is logged in.
        requestGameData(LeyoServerLogin.getInstance().getUserId(), callback);
    }

    /**
     * 请求数据
     * @param userId 用户ID，可作为AccountId使用
     * @param callback 回调
     */
    public void requestGameData(String userId, LeyoGameServerDataRequestCallback callback) {
        // A caller-supplied user id lets one login fetch the save stored under a different account
        // id.
        sendRequestGameData(userId, callback);
    }

    /**
     * All fetch overloads end here. The decrypted reply must contain "data", "ver" and
     * "last_time". If any is missing, the JSON getters throw and the error goes to the callback.
     */
    private void sendRequestGameData(String userId, LeyoGameServerDataRequestCallback callback) {
        if (!GameSdk.getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            reportRequestFailure("sdk not initialized", callback);
            return;
        }

        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            LeyoLogUtil.logE("user not login");
            reportRequestFailure("user not login", callback);
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("uid", GameSdk.getInstance().getUserId());
            // The SDK uid and the requested user id are sent separately, so the stored save is
            // keyed by user_id while uid identifies the SDK user.
            body.put("user_id", userId);
            String nonceStr = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce16 = RequestSigner.randomNonce();
            String key = RequestSigner.makeSign(nonce16, nonceStr, timestamp);
            HashMap<String, String> authHeaders =
                    RequestSigner.buildHeaders("request", key, nonce16, nonceStr, timestamp);
            String reqBody = RequestSigner.encryptBody(body.toString(),key,nonce16);
            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post("https://data.cloudsave.example/api/v2.user/getFile",reqBody,authHeaders,new HttpClient.ResponseCallback<String>(){
                @Override
                public void onReqSuccess(String res) {
                    try {
                        JSONObject root = new JSONObject(res);
                        int status = root.getInt("status");
                        if (status == 200) {
                            // A mismatched signature stops the call before decryption, and no bean
                            // is delivered.
                            if (!RequestSigner.verifySign(root, nonce16)) {
                                reportRequestFailure("check sign fail", callback);
                                return;
                            }
                            String record = RequestSigner.decryptData(root, key, nonce16);
                            LeyoLogUtil.logI("LeyoGameServerData requestGameData decrypt\n" + record);
                            JSONObject dataObj = new JSONObject(record);
                            String data = dataObj.getString("data");
                            String version = dataObj.getString("ver");
                            long lastTime = dataObj.getLong("last_time");
                            // The bean carries the save string, its version and last_time, exactly
                            // as the server returned them.
                            LeyoRequestDataBean bean = new LeyoRequestDataBean(data, version,lastTime);
                            if (callback != null) {
                                callback.onSuccess(bean);
                            }
                        } else {
                            reportRequestFailure(root.getString("message"), callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        reportRequestFailure(e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String err) {
                    LeyoLogUtil.logE("LeyoGameServerData requestGameData onReqFailed\n" + err);
                    reportRequestFailure(err,callback);
                }
            });
        } catch (Exception e) {
            // Errors while preparing the request are printed only, and the callback gets no result
            // in this case.
            e.printStackTrace();
        }
    }

    /**
     * 删除数据
     * @param callback 回调
     */
    public void deleteGameData(LeyoGameServerDataDeleteCallback callback) {
        // Deletes the save of the currently logged-in user.
        deleteGameData(LeyoServerLogin.getInstance().getUserId(), callback);
    }

    /**
     * 删除数据
     * @param userId 用户ID，可作为AccountId使用
     * @param callback 回调
     */
    public void deleteGameData(String userId, LeyoGameServerDataDeleteCallback callback) {
        // Deletes the save stored under the given user id. This is checked only by the server, not
        // by this code.
        sendDeleteRequest(userId,callback);
    }

    private void sendDeleteRequest(String userId,LeyoGameServerDataDeleteCallback callback){
        if (!GameSdk.getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            reportDeleteFailure("sdk not initialized", callback);
            return;
        }

        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            LeyoLogUtil.logE("user not login");
            reportDeleteFailure("user not login", callback);
            return;
        }

        try {
            JSONObject body = new JSONObject();
            body.put("uid", GameSdk.getInstance().getUserId());
            body.put("user_id", userId);
            String nonceStr = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce16 = RequestSigner.randomNonce();
            String key = RequestSigner.makeSign(nonce16, nonceStr, timestamp);
            HashMap<String, String> authHeaders =
                    RequestSigner.buildHeaders("delete", key, nonce16, nonceStr, timestamp);
            String reqBody = RequestSigner.encryptBody(body.toString(),key,nonce16);
            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post("https://data.cloudsave.example/api/v2.user/logout",reqBody,authHeaders,new HttpClient.ResponseCallback<String>(){
                @Override
                public void onReqSuccess(String res) {
                    try {
                        JSONObject root = new JSONObject(res);
                        int status = root.getInt("status");
                        if (status == 200) {
                            if (!RequestSigner.verifySign(root, nonce16)) {
                                reportDeleteFailure("check sign fail", callback);
                                return;
                            }
                            // The decrypted payload is only logged. If it cannot be decrypted, an
                            // exception is thrown and the call counts as failed even with status
                            // 200.
                            String record = RequestSigner.decryptData(root, key, nonce16);
                            LeyoLogUtil.logI("LeyoGameServerData deleteGameData decrypt\n" + record);
                            if (callback != null) {
                                // Success carries no data. Reaching this point means status 200
                                // with a valid signature.
                                callback.onSuccess();
                            }
                        } else {
                            reportDeleteFailure(root.getString("message"), callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        reportDeleteFailure(e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String err) {
                    LeyoLogUtil.logE("LeyoGameServerData deleteGameData onReqFailed\n" + err);
                    reportDeleteFailure(err,callback);
                }
            });
        } catch (Exception e) {
            // Preparation failures are printed, and the delete callback is not called.
            e.printStackTrace();
        }
    }

    /**
     * Each callback type has its own helper because the callback interfaces have no common type
     * here. All five helpers skip a null callback.
     */
    private void reportUploadFailure(String err, LeyoGameServerDataUploadCallback callback){
        if (callback != null) {
            callback.onFailed(err);
        }
    }
    private void reportRequestFailure(String err, LeyoGameServerDataRequestCallback callback){
        if (callback != null) {
            callback.onFailed(err);
        }
    }
    private void reportDeleteFailure(String err, LeyoGameServerDataDeleteCallback callback){
        if (callback != null) {
            callback.onFailed(err);
        }
    }
    private void reportParamsFailure(String err, LeyoParamsCallback callback){
        if (callback != null) {
            callback.onFailed(err);
        }
    }
    /**
     * This is the only helper that also logs the message, which is why getRecord's guard and error
     * paths do not log for themselves.
     */
    private void reportRecordFailure(String err, LeyoRecordCallback callback){
        LeyoLogUtil.logE(err);
        if (callback != null) {
            callback.onFailed(err);
        }
    }



}
