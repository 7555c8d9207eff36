package com.vellalia.sdk.abroad.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密相关方法
 */
public class AESCBCUtil {
    private static final String AES_ALGORITHM = "AES";
    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";


    /**
     * AES解密
     *
     * @param encryptedText 待解密数据字符串的Base64格式，解码 Base64得到字节, 字节数组即为密文
     * @param subKeyC       签名秘钥 AES秘钥匙
     * @param aesIv         签名秘钥 iv
     * @return 解密后的数据字符串
     * @throws Exception
     */
    public static String AESCBCDecrypt(String encryptedText, String subKeyC, String aesIv) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        Key key = new SecretKeySpec(subKeyC.getBytes(), AES_ALGORITHM);
        IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] decryptedBytes = cipher.doFinal(Base64Util.base64Decode(encryptedText));
        return new String(decryptedBytes, "UTF-8");
    }

    /**
     * AES加密
     *
     * @param plainText 待加密信息
     * @param subKeyC   签名秘钥 AES秘钥匙
     * @param aesIv     签名秘钥 iv
     * @return 返回加密数据的Base64格式
     * @throws Exception
     */
    public static String AESCBCEncrypt(String plainText, String subKeyC, String aesIv) throws Exception {
        // 加载加密解密器
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        Key key = new SecretKeySpec(subKeyC.getBytes(), AES_ALGORITHM);
        IvParameterSpec iv = new IvParameterSpec(aesIv.getBytes());
        // 初始化加密解密器
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        // 加密 plainText，得到字节数组
        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
        return Base64Util.base64Encode(encryptedBytes);
    }
}
