/*
 * RSA helpers with PKCS#1 padding over Base64 text. Keys are parsed from Base64 DER strings. Both
 * encrypt and decrypt split their input into chunks of the cipher's reported block size, run
 * doFinal on each chunk and join the outputs in order.
 */
package com.vellalia.sdk.abroad.utils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {

    public static String RSADecrypt(String encryptedText, PrivateKey privateKey) throws Exception {
        //创建并加载一个指定算法的解密器
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        //初始化解密器，采用私钥初始化
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        //获取密文字符串的字节数组, base64 解码待解密密码串
        byte[] encryptedArray = Base64Util.base64Decode(encryptedText);
        int encryptSize = cipher.getBlockSize();
        // The chunk count is rounded up: 512 bytes with a block size of 256 gives 2 chunks. Empty
        // input gives zero chunks and an empty string.
        int encryptTime = (int) Math.ceil((double) encryptedArray.length / encryptSize);
        byte[] decryptedArray = new byte[0];
        for (int i = 0; i < encryptTime; i++) {
            int from = i * encryptSize;
            // Despite its name, to is a length: the full block size, or what remains for the last
            // chunk.
            int to = Math.min(encryptSize, encryptedArray.length - from);
            byte[] toEncryptedBlock = new byte[to];
            System.arraycopy(encryptedArray, from, toEncryptedBlock, 0, to);
            byte[] decryptedBlock = cipher.doFinal(toEncryptedBlock);
            // Each round copies the whole result so far into a new, longer array, so the output
            // keeps chunk order.
            byte[] last = new byte[decryptedArray.length + decryptedBlock.length];
            System.arraycopy(decryptedArray, 0, last, 0, decryptedArray.length);
            System.arraycopy(decryptedBlock, 0, last, decryptedArray.length, decryptedBlock.length);
            decryptedArray = last;
        }
        // Uses the platform default charset, matching getBytes in RSAEncrypt; both ends must share
        // it for non-ASCII text.
        return new String(decryptedArray);
    }

    public static String RSAEncrypt(String plainText, PublicKey publicKey) throws Exception {
        // 创建并加载一个指定算法的加密器
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // 初始化加密器，采用密钥初始化
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] byteArray = plainText.getBytes();
        int encryptSize = cipher.getBlockSize();
        // Example: with a reported block size of 117, a 250-byte plaintext becomes chunks of 117,
        // 117 and 16 bytes, each encrypted separately.
        int encryptTime = (int) Math.ceil((double) byteArray.length / encryptSize);
        byte[] encryptedArray = new byte[0];
        for (int i = 0; i < encryptTime; i++) {
            int from = i * encryptSize;
            int to = Math.min(encryptSize, byteArray.length - from);
            byte[] toEncryptedBlock = new byte[to];
            System.arraycopy(byteArray, from, toEncryptedBlock, 0, to);
            byte[] encryptedBlock = cipher.doFinal(toEncryptedBlock);
            byte[] last = new byte[encryptedArray.length + encryptedBlock.length];
            System.arraycopy(encryptedArray, 0, last, 0, encryptedArray.length);
            System.arraycopy(encryptedBlock, 0, last, encryptedArray.length, encryptedBlock.length);
            encryptedArray = last;
        }
        // 返回信息密文的Base64编码字符串
        return Base64Util.base64Encode(encryptedArray);
    }

    /**
     * String到PrivateKey
     */
    public static PrivateKey stringToPrivateKey(String privateKeyStr) throws Exception {
        // base64 解码私钥, 并构造 PKCS8EncodedKeySpec 对象
        byte[] key = Base64Util.base64Decode(privateKeyStr);
        // The string must be Base64 of a PKCS#8 DER private key; other content makes
        // generatePrivate throw.
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(key);
        // 取私钥匙对象
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
        return privateKey;
    }

    /**
     * String 转 PublicKey
     */
    public static PublicKey stringToPublicKey(String publicKeyStr) throws Exception {
        // base64解码公钥,并构造X509EncodedKeySpec对象
        byte[] key = Base64Util.base64Decode(publicKeyStr);
        // The string must be Base64 of an X.509 SubjectPublicKeyInfo DER public key, the form that
        // getEncoded returns for RSA public keys.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key);
        // 取公钥匙对象
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        return publicKey;
    }

}
