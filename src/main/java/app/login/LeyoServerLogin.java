/*
 * Logs the player into the game server and keeps the resulting session. login sends the chosen uid
 * with device details in a signed, encrypted request built with RequestSigner, posts it through
 * HttpClient, and on a verified 200 reply stores the server's user id and token and sets loggedIn.
 * The result then reaches the caller's LeyoLoginCallback asynchronously. Every failure reported by
 * this class goes through notifyFailure, which skips a null callback. LeyoLogin calls login after
 * it has picked the id, and the result includes LeyoLogin's recorded third-party id.
 */
package app.login;

import android.app.Activity;
import android.os.Build;

import app.core.GameSdk;
import app.net.HttpClient;
import app.net.RequestSigner;

import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.utils.BasicInfoUtil;
import com.vellalia.sdk.abroad.utils.IDUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LeyoServerLogin {

    private static LeyoServerLogin instance;
    /**
     * Becomes true only after a reply passes both the status check and the signature check; no
     * shown code sets it back to false.
     */
    private boolean loggedIn = false;
    /**
     * The id last sent to the server, set by login before the request and by setUid.
     */
    private String uid = "";
    private String userId = "";
    /**
     * Session token from the last successful login; null until one succeeds.
     */
    private String token;

    public static LeyoServerLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoServerLogin.class) {
                instance = new LeyoServerLogin();
            }
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public String getUid() {
        return uid;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * uid is sent exactly as given, so the caller decides between a custom id, the device id and a
     * third-party id; this method returns before the server answers.
     */
    public void login(final Activity activity, String uid, final LeyoLoginCallback lc) {
        if (!GameSdk.getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            notifyFailure(-1, "sdk not initialized", lc);
            return;
        }

        // Stored before the request so a later success can put it into the result.
        this.uid = uid;

        try {
            final JSONObject body = new JSONObject();
            body.put("uid", uid);
            body.put("country_code", BasicInfoUtil.getCountryCode());
            body.put("platform", "android");
            body.put("androidid", IDUtil.getAndroidId(activity));
            body.put("ua", GameSdk.getInstance().getUserAgent());
            body.put("app_version", GameSdk.getInstance().getSdkVersion());
            body.put("os_version", Build.VERSION.RELEASE);
            body.put("sdk_version", "1.2.6");

            String nonce = RequestSigner.randomString(16);
            // Whole seconds, e.g. 1700000000123 ms gives 1700000000.
            long timestamp = System.currentTimeMillis() / 1000;
            // A new key for each call, captured by the response callback, so each reply is
            // verified and decrypted with the key of its own request.
            final String aes_key = RequestSigner.randomNonce();

            final String sign = RequestSigner.makeSign(aes_key, nonce, timestamp);
            HashMap<String, String> headers = RequestSigner.buildHeaders("login", sign, aes_key, nonce, timestamp);

            // The body is encrypted with both the sign and the key, and the reply is decrypted
            // with the same pair.
            String encryptedBody = RequestSigner.encryptBody(body.toString(), sign, aes_key);

            String url = "https://gateway.example/api/v2.index/token";
            HttpClient.getInstance(activity).post(url, encryptedBody, headers, new HttpClient.ResponseCallback<String>() {
                @Override
                public void onReqSuccess(String rspData) {
                    try {
                        JSONObject rspDatas = new JSONObject(rspData);
                        // getInt throws if status is missing, which ends in the catch below with
                        // code -1.
                        int status = rspDatas.getInt("status");
                        // The signature is checked only on status 200; any other status goes
                        // straight to the caller with the server's code and message.
                        if (status == 200) {
                            // Verification comes before decryption, so a reply that fails it is
                            // never parsed.
                            boolean ret = RequestSigner.verifySign(rspDatas, aes_key);
                            if (ret) {
                                String decryptData = RequestSigner.decryptData(rspDatas, sign, aes_key);
                                LeyoLogUtil.logI("LeyoGameServerLogin login decrypt" + '\n' + decryptData);

                                JSONObject userDatas = new JSONObject(decryptData);
                                // getString and getInt throw on a missing field, which the catch
                                // reports as code -1.
                                LeyoServerLogin.this.userId = userDatas.getString("userid");
                                LeyoServerLogin.this.token = userDatas.getString("token");
                                LeyoServerLogin.this.loggedIn = true;
                                int is_ban = userDatas.getInt("is_ban");
                                long cur_time = userDatas.getLong("cur_time");

                                if (lc != null) {
                                    LeyoLoginResult loginResult = new LeyoLoginResult(LeyoServerLogin.this.userId,is_ban, cur_time,status);
                                    loginResult.setUid(LeyoServerLogin.this.uid);
                                    // Read from the LeyoLogin singleton, so a guest login carries
                                    // whatever third-party id was last recorded, or the empty
                                    // string if none was.
                                    loginResult.setThirdId(LeyoLogin.getInstance().getThirdPartyId());
                                    loginResult.setToken(LeyoServerLogin.this.token);
                                    lc.onLoginSuccess(loginResult);
                                }
                            } else notifyFailure(-1, "check sign fail", lc);
                        } else {
                            // The server's own status becomes the error code, e.g. a 403 reply is
                            // reported as 403.
                            notifyFailure(status, rspDatas.getString("message"), lc);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LeyoLogUtil.logE("LeyoGameServerLogin login Exception:\n" + e.getMessage());
                        // getMessage can be null, in which case the callback gets a null message.
                        notifyFailure(-1, e.getMessage(), lc);
                    }
                }

                @Override
                public void onReqFailed(String errMsg) {
                    LeyoLogUtil.logE("LeyoGameServerLogin login onReqFailed\n" + errMsg);
                    // Transport failures use code -1, the same as the local failures.
                    notifyFailure(-1, errMsg, lc);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null callback makes every failure report a no-op.
     */
    private void notifyFailure(int errcode, String errmsg, LeyoLoginCallback callback) {
        if (callback != null) {
            callback.onLoginFailed(errcode, errmsg);
        }
    }

    /**
     * Changes only the stored uid, without a request; the next login call replaces it.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

}
