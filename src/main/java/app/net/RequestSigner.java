/*
 * Builds the signed, encrypted envelope for SDK requests and checks signed responses. makeSign
 * derives an MD5 sign from an AES key, a nonce and a timestamp. buildHeaders, encryptBody and
 * decryptData take that sign and key, and verifySign recomputes a digest for a response. The app
 * secret enters every digest, so it has to be set before makeSign or verifySign for their results
 * to include it. logTag is whatever the last buildHeaders call set, and the body and decrypt logs
 * reuse it.
 */
package app.net;

import android.util.Log;

import app.core.GameSdk;

import com.vellalia.sdk.abroad.utils.AESCBCUtil;
import com.vellalia.sdk.abroad.utils.Base64Util;
import com.vellalia.sdk.abroad.utils.Md5Util;
import com.vellalia.sdk.abroad.utils.RSAUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 网络请求对象，配置请求头及公共参数
 */
public class RequestSigner {
    private static String appSecret = "";
    private static boolean debugEnabled = false;
    private static String logTag;

    /**
     * 构建请求头
     */
    public static HashMap<String, String> buildHeaders(String logTag, String sign, String aes_key, String nonce, long timestamp) throws Exception {
        // Stored statically so that later encryptBody and decryptData logs carry the same tag.
        RequestSigner.logTag = logTag;

        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-LEYO-APP-ID", GameSdk.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", GameSdk.getInstance().getSdkVersion());
        headers.put("X-LEYO-AUTH", buildAuthHeader(sign, aes_key, nonce, timestamp));
        headers.put("Content-Type", "application/json");

        if (debugEnabled) {
            logChunked("===============================================" + logTag + "=============================================");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append("[").append(key).append(" , ").append(value).append("]\n");
            }
            logChunked(logTag + " headers: \n" + sb);
        }

        return headers;
    }

    public static void setAppSecret(String appSecret) {
        RequestSigner.appSecret = appSecret;
    }

    public static String encryptBody(String body, String sign, String aes_key) throws Exception {
        if (debugEnabled)
            logChunked(logTag + " body: \n" + body);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("encrypted_data", AESCBCUtil.AESCBCEncrypt(body, sign, aes_key));
        return jsonObject.toString();
    }

    public static String decryptData(JSONObject response, String sign, String aes_key) throws Exception {
        String data = AESCBCUtil.AESCBCDecrypt(response.getJSONObject("data").getString("encrypted_data"), sign, aes_key);
        if (debugEnabled)
            logChunked(logTag + " decryptData: \n" + data);
        return data;
    }

    public static boolean verifySign(JSONObject response, String aes_key) throws JSONException {
        String data = response.getString("data");
        long timeStamp = response.getLong("timestamp");
        String hashSign = response.getString("sign");

        long now = System.currentTimeMillis() / 1000;
        // A response whose timestamp is more than 60 seconds from the device clock, in either
        // direction, fails before the digest is computed: a 61-second gap fails and a 60-second
        // gap passes.
        if (Math.abs(now - timeStamp) > 60) {
            return false;
        }

        String strAppId = GameSdk.getInstance().getAppId();
        String strAppVersion = GameSdk.getInstance().getSdkVersion();
        // Same field order as makeSign, with the response data in place of the nonce; the
        // comparison below is an exact, case-sensitive string match.
        String veriSign = Md5Util.md5(strAppId + aes_key + data + timeStamp + strAppVersion + appSecret);

        // The app secret is left out of the logged sign string
        if (debugEnabled)
            logChunked(logTag + " signStr: \n" + strAppId + aes_key + data + timeStamp + strAppVersion);

        return hashSign.equals(veriSign);
    }

    private static String buildAuthHeader(String sign, String aes_key, String nonce, long timestamp) throws Exception {
        byte[] decodeBytes = Base64Util.base64Decode(GameSdk.getInstance().getConfigData());
        // The config data is Base64 text of a public-key string, and the sign is RSA-encrypted
        // with that key.
        String RsaData = RSAUtil.RSAEncrypt(sign, RSAUtil.stringToPublicKey(new String(decodeBytes, "UTF-8")));
        String base64AesKey = Base64Util.base64Encode(aes_key.getBytes("UTF-8"));
        // Joins four parts with double underscores: the encrypted sign, the Base64 AES key, the
        // nonce and the timestamp.
        return RsaData + "__" + base64AesKey + "__" + nonce + "__" + timestamp;
    }

    /**
     * Each character is drawn uniformly from the 62 letters and digits with SecureRandom; len 0
     * gives an empty string.
     */
    public static String randomString(int len) {
        String Base62Str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder randomStr = new StringBuilder(len);
        SecureRandom rand = new SecureRandom();
        for (int i = 0; i < len; i++)
        {
            int index = rand.nextInt(Base62Str.length());
            randomStr.append(Base62Str.charAt(index));
        }
        return randomStr.toString();
    }

    public static String makeSign(String aes_key, String nonce, long timestamp) {
        // The digest covers app id, AES key, nonce, timestamp, SDK version and app secret,
        // concatenated with no separators in that order.
        return Md5Util.md5(GameSdk.getInstance().getAppId() + aes_key + nonce + timestamp + GameSdk.getInstance().getSdkVersion() + appSecret);
    }

    public static String randomNonce() {
        return randomString(16);
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        RequestSigner.debugEnabled = debugEnabled;
    }

    // Logcat truncates long lines, so the content is logged in chunks
    private static void logChunked(String content) {
        // Cuts 2001 characters at a time, so a 4500-character message logs as 2001, 2001 and a
        // final 498.
        if (content.length() > 2001) {
            while (content.length() > 2001) {
                String substring = content.substring(0, 2001);
                Log.v("LeyoGameSDK", "Begin------->>>>>>>>" + substring + "\n<<<<<<<<----------End");
                content = content.substring(2001);
            }
        }
        Log.v("LeyoGameSDK", "Begin------->>>>>>>>" + content + "\n<<<<<<<<----------End");
    }
}
