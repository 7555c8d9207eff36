/*
 * Stand-in for the game's backend server, which cannot be reached here: a small in-memory HTTP
 * server on 127.0.0.1 that speaks the client's protocol (RSA-wrapped sign header, AES/CBC request
 * and reply bodies, md5-signed replies) and hands each decrypted request to BackendEndpoints.
 * Point the client at it with the system property leyo.server = baseUrl().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInBackend {
    private static final int RSA_BITS = 2048;
    private final String appId, appSecret;
    private final KeyPair rsa;
    private final BackendEndpoints endpoints;
    private final HttpServer server;
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private volatile boolean tamperReplySign;

    /** A refused request: answered with HTTP 200 and this status and message in the JSON body. */
    static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Starts on a free port with the data of backend-data.json (class path root). */
    public static StandInBackend start(String appId, String appSecret) throws Exception {
        try (InputStream in = StandInBackend.class.getResourceAsStream("/backend-data.json")) {
            String data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new StandInBackend(appId, appSecret, new BackendEndpoints(new JSONObject(data)));
        }
    }

    private StandInBackend(String appId, String appSecret, BackendEndpoints endpoints) throws Exception {
        this.appId = appId;
        this.appSecret = appSecret;
        this.endpoints = endpoints;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(RSA_BITS);
        rsa = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The decrypted request bodies received at a path such as "/api/v2.payment/failOrder", oldest first. */
    public synchronized List<JSONObject> requests(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    /** While on, successful replies carry a wrong sign. */
    public void setTamperReplySign(boolean tamper) {
        tamperReplySign = tamper;
    }

    private synchronized void handle(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        JSONObject reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = path.equals("/api/v2.index/config") ? serveConfig(exchange, body) : serveEncrypted(exchange, path, body);
        } catch (Refusal r) {
            reply = refusal(r.status, r.getMessage());
        } catch (Exception e) {
            reply = refusal(500, String.valueOf(e));
        }
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Plain JSON: answers the public key as Base64 of its Base64 text. */
    private JSONObject serveConfig(HttpExchange exchange, String body) throws Exception {
        received.computeIfAbsent("/api/v2.index/config", p -> new ArrayList<>()).add(new JSONObject(body));
        checkAppId(exchange);
        String publicKey = b64(rsa.getPublic().getEncoded());
        JSONObject data = new JSONObject().put("key", b64(publicKey.getBytes(StandardCharsets.UTF_8))).put("xml_key", "");
        return new JSONObject().put("status", 200).put("message", "ok").put("data", data);
    }

    /** X-LEYO-AUTH = RSA(sign) "__" Base64(aes_key) "__" nonce "__" timestamp; body and reply use key sign, iv aes_key. */
    private JSONObject serveEncrypted(HttpExchange exchange, String path, String body) throws Exception {
        checkAppId(exchange);
        String version = exchange.getRequestHeaders().getFirst("X-LEYO-VERSION");
        String auth = exchange.getRequestHeaders().getFirst("X-LEYO-AUTH");
        String[] parts = auth == null ? new String[0] : auth.split("__");
        if (parts.length != 4)
            throw new Refusal(401, "bad auth header");
        String sign = new String(rsaDecrypt(Base64.getMimeDecoder().decode(parts[0])), StandardCharsets.UTF_8);
        String aesKey = new String(Base64.getMimeDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        if (!sign.equals(md5(appId + aesKey + parts[2] + parts[3] + version + appSecret)))
            throw new Refusal(401, "sign error");
        JSONObject req = new JSONObject(aes(Cipher.DECRYPT_MODE, new JSONObject(body).getString("encrypted_data"), sign, aesKey));
        received.computeIfAbsent(path, p -> new ArrayList<>()).add(req);
        String plain = String.valueOf(endpoints.serve(path, req));
        JSONObject data = new JSONObject().put("encrypted_data", aes(Cipher.ENCRYPT_MODE, plain, sign, aesKey));
        long now = System.currentTimeMillis() / 1000;
        // the client signs data as org.json prints it back, so sign data.toString() from the same library
        String replySign = md5(appId + aesKey + data + now + version + appSecret);
        return new JSONObject().put("status", 200).put("message", "ok").put("timestamp", now).put("data", data)
                .put("sign", tamperReplySign ? md5(replySign) : replySign);
    }

    private void checkAppId(HttpExchange exchange) throws Refusal {
        if (!appId.equals(exchange.getRequestHeaders().getFirst("X-LEYO-APP-ID")))
            throw new Refusal(403, "unknown app id");
    }

    private static JSONObject refusal(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The client encrypts in blocks; each ciphertext block is as long as the key. */
    private byte[] rsaDecrypt(byte[] encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int from = 0; from < encrypted.length; from += RSA_BITS / 8)
            out.write(cipher.doFinal(Arrays.copyOfRange(encrypted, from, Math.min(from + RSA_BITS / 8, encrypted.length))));
        return out.toByteArray();
    }

    private static String aes(int mode, String text, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE)
            return b64(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
