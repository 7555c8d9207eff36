/*
 * Manages a user's in-game mail through signed server calls: listing mail, marking it read,
 * claiming attachments and deleting it. Every call first checks that the SDK is initialized and
 * the user is logged in. It then builds a JSON body of uid and user_id, derives seed, timestamp,
 * nonce and key through RequestSigner, and posts the encrypted body. On a reply status of 200 it
 * verifies the signature with the same nonce. The three single-mail actions differ only in
 * endpoint and go through postEmailAction, which adds the mail id and reports plain success. The
 * list call also decrypts the reply and returns a JSON array string.
 */
package email;

import com.vellalia.sdk.abroad.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailManageCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import app.core.GameSdk;
import app.login.LeyoServerLogin;
import app.net.HttpClient;
import app.net.RequestSigner;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邮件相关功能管理类：
 * 邮件列表、删除邮件、读取邮件、领取邮件附件
 */
public class EmailManager {

    private static EmailManager instance;

    /**
     * Creates the manager on the first call and returns that same object afterwards.
     */
    public static EmailManager getInstance() {
        if (instance == null) {
            synchronized (EmailManager.class) {
                instance = new EmailManager();
            }
        }
        return instance;
    }

    /**
     * 메일 읽음 상태로 설정
     *
     * @param emailId 메일 ID
     * @param callback 조작 결과 콜백
     */
    public void markAsRead(int emailId, LeyoEmailManageCallback callback) {
        // The endpoint path alone selects the server action, and its last segment also becomes the
        // header action name.
        postEmailAction("https://data.sdk-backend.example/api/v2.Email/read", emailId, callback);
    }

    /**
     * 메일 수신 첨부 파일 (보급을 받습니다）
     *
     * @param emailId 메일 ID
     * @param callback 조작 결과 콜백
     */
    public void claimEmailReward(int emailId, LeyoEmailManageCallback callback) {
        postEmailAction("https://data.sdk-backend.example/api/v2.Email/receive", emailId, callback);
    }

    /**
     * 이메일 목록 가져오기
     *
     * @param callback 이메일 검색 콜백
     */
    public void getEmailList(final LeyoEmailInfoCallback callback) {
        // Precondition failures are logged and reported to the callback immediately, on the
        // calling thread, without any request.
        if (!GameSdk.getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            notifyInfoFailed("sdk not initialized", callback);
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            LeyoLogUtil.logE("user not login");
            notifyInfoFailed("user not login", callback);
            return;
        }
        try {
            // 요청 매개변수
            JSONObject params = new JSONObject();
            params.put("uid", GameSdk.getInstance().getUserId());
            // 사용자 ID
            params.put("user_id", LeyoServerLogin.getInstance().getUserId());

            // These values are new on each call. key and nonce are captured by the response
            // callback because the reply must be verified and decrypted with the same pair that
            // signed this request.
            String seed = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000L;
            String nonce = RequestSigner.randomNonce();
            String key = RequestSigner.makeSign(nonce, seed, timestamp);

            // The list call names its action explicitly instead of taking it from the URL as
            // postEmailAction does.
            HashMap<String, String> headers = RequestSigner.buildHeaders("getEmailList", key, nonce, seed, timestamp);
            String signBody = RequestSigner.encryptBody(params.toString(), key, nonce);

            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post("https://data.sdk-backend.example/api/v2.Email/index", signBody, headers, new HttpClient.ResponseCallback<String>() {

                @Override
                public void onReqSuccess(String response) {
                    try {
                        JSONObject result = new JSONObject(response);
                        int status = result.getInt("status");
                        // A non-200 reply carries a message field that goes to onFailed. A reply
                        // missing status or message throws and is reported through the catch
                        // below.
                        if (status == 200) {
                            // The signature is checked before decryption, so a reply that fails
                            // the check is never decrypted.
                            if (!RequestSigner.verifySign(result, nonce)) {
                                notifyInfoFailed("check sign fail", callback);
                                return;
                            }
                            String data = RequestSigner.decryptData(result, key, nonce);
                            LeyoLogUtil.logI("LeyoEmail getEmailList decrypt\n" + data);
                            // Parsing as an array and then serialising again means a non-array
                            // payload fails here and reaches onFailed instead of onSuccess.
                            JSONArray emails = new JSONArray(data);
                            // 성공 반환
                            if (callback != null) {
                                callback.onSuccess(emails.toString());
                            }
                        } else {
                            String msg = result.getString("message");
                            notifyInfoFailed(msg, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LeyoLogUtil.logE("LeyoEmail getEmailList JSONException\n" + e.getMessage());
                        // getMessage can return null, so onFailed may receive null here.
                        notifyInfoFailed(e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String msg) {
                    LeyoLogUtil.logE("LeyoEmail getEmailList onReqFailed\n" + msg);
                    notifyInfoFailed(msg, callback);
                }
            });
        } catch (Exception e) {
            // If building the request throws, the exception is only printed and the callback is
            // never called.
            e.printStackTrace();
        }
    }

    /**
     * 이메일 콜백 정보
     *
     * @param msg 실패 오류 메시지
     */
    private void notifyInfoFailed(String msg, LeyoEmailInfoCallback callback) {
        // Null-safe failure reporting for the list callback; notifyManageFailed does the same for
        // the single-mail actions.
        if (callback != null) {
            callback.onFailed(msg);
        }
    }

    /**
     * 메일 삭제
     *
     * @param emailId  메일 ID
     * @param callback 이메일 작업 콜백
     */
    public void deleteEmail(int emailId, final LeyoEmailManageCallback callback) {
        postEmailAction("https://data.sdk-backend.example/api/v2.Email/del", emailId, callback);
    }

    /**
     * Shared by read, receive and delete. The action name is the URL's last path segment; for
     * example, a path ending in "/del" gives "del", and the same segment tags the log lines.
     */
    private void postEmailAction(final String url, int emailId, LeyoEmailManageCallback callback) {
        if (!GameSdk.getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            notifyManageFailed("sdk not initialized", callback);
            return;
        }
        if (!LeyoServerLogin.getInstance().isLoggedIn()) {
            LeyoLogUtil.logE("user not login");
            notifyManageFailed("user not login", callback);
            return;
        }
        try {
            JSONObject params = new JSONObject();
            // 사용자 uid
            params.put("uid", GameSdk.getInstance().getUserId());
            // 사용자 ID
            params.put("user_id", LeyoServerLogin.getInstance().getUserId());
            // 메일 ID
            params.put("id", emailId);

            String seed = RequestSigner.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000L;
            String nonce = RequestSigner.randomNonce();
            String key = RequestSigner.makeSign(nonce, seed, timestamp);

            HashMap<String, String> headers = RequestSigner.buildHeaders(url.substring(url.lastIndexOf("/") + 1), key, nonce, seed, timestamp);
            String signBody = RequestSigner.encryptBody(params.toString(), key, nonce);

            HttpClient.getInstance(GameSdk.getInstance().getActivity()).post(url, signBody, headers, new HttpClient.ResponseCallback<String>() {
                @Override
                public void onReqSuccess(String response) {
                    LeyoLogUtil.logI("LeyoEmail " + url.substring(url.lastIndexOf("/") + 1) + " onReqSuccess\n" + response);
                    try {
                        JSONObject result = new JSONObject(response);
                        int status = result.getInt("status");
                        if (status == 200) {
                            // The reply body is not decrypted here; status 200 plus a verified
                            // signature is enough for onSuccess.
                            if (!RequestSigner.verifySign(result, nonce)) {
                                notifyManageFailed("check sign fail", callback);
                                return;
                            }
                            // 성공
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            notifyManageFailed(result.getString("message"), callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse errors, including a missing status or message, end up here and
                        // become onFailed with the exception message.
                        notifyManageFailed(e.getMessage(), callback);
                    }
                }

                @Override
                public void onReqFailed(String msg) {
                    LeyoLogUtil.logE("LeyoEmailLogin " + url.substring(url.lastIndexOf("/") + 1) + " onReqFailed\n" + msg);
                    notifyManageFailed(msg, callback);
                }
            });
        } catch (Exception e) {
            // As in getEmailList, a failure while building the request is only printed, and the
            // callback hears nothing.
            e.printStackTrace();
        }
    }

    private void notifyManageFailed(String msg, LeyoEmailManageCallback callback) {
        if (callback != null) {
            callback.onFailed(msg);
        }
    }

}
