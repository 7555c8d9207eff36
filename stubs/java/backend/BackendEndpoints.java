/*
 * Part of the stand-in backend (see StandInBackend): the endpoints, each a small function from
 * the decrypted request to the reply data. Mails, redeem codes and per-platform parameters come
 * from backend-data.json; accounts, saves, records, orders, bindings and marks live in memory.
 */
package backend;

import backend.StandInBackend.Refusal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class BackendEndpoints {
    private interface Endpoint {
        Object serve(JSONObject req) throws Exception;
    }

    private final JSONObject config;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();     // uid -> user id
    private final Map<String, JSONObject> saves = new HashMap<>();    // user id -> data, ver, last_time
    private final Map<String, JSONObject> records = new HashMap<>();  // user id -> login_md5, is_pay
    private final Map<String, Long> onlineSeconds = new HashMap<>();  // user id -> total
    private final Map<String, JSONObject> orders = new HashMap<>();   // order id -> order
    private final Map<String, String> bindings = new HashMap<>();     // third_type:third_id -> uid
    private final Set<String> marks = new HashSet<>();                // user/mailId/read|receive|del, user/redeem/code

    BackendEndpoints(JSONObject config) {
        this.config = config;
        endpoints.put("/api/v2.index/token", this::token);
        endpoints.put("/api/v2.index/online", req -> new JSONObject().put("length",
                onlineSeconds.merge(req.optString("user_id"), req.optLong("length"), Long::sum)));
        endpoints.put("/api/v2.index/params", req -> {   // an empty array when the platform has none
            JSONObject params = config.getJSONObject("params").optJSONObject(req.optString("platform"));
            return params != null ? params : new JSONArray();
        });
        endpoints.put("/api/v2.user/saveFile", this::saveFile);
        endpoints.put("/api/v2.user/getFile", this::getFile);
        endpoints.put("/api/v2.user/logout", req -> {
            saves.remove(req.optString("user_id"));
            return new JSONObject();
        });
        endpoints.put("/api/v2.Third/saveFile", this::saveFile);
        endpoints.put("/api/v2.Third/getFile", this::getFile);
        endpoints.put("/api/v2.Third/logout", endpoints.get("/api/v2.user/logout"));
        endpoints.put("/api/v2.Third/getVersion", req -> new JSONObject().put("ver", getFile(req).getString("ver")));
        endpoints.put("/api/v2.Game/updateRecord", req -> {
            records.put(req.optString("user_id"),
                    new JSONObject().put("login_md5", req.optString("login_md5")).put("is_pay", req.optInt("is_pay")));
            return new JSONObject();
        });
        endpoints.put("/api/v2.Game/getRecord", req -> records.containsKey(req.optString("user_id"))
                ? records.get(req.optString("user_id")) : JSONObject.NULL);
        endpoints.put("/api/v2.payment/createOrder", this::createOrder);
        endpoints.put("/api/v2.payment/verifyOrder", this::verifyOrder);
        endpoints.put("/api/v2.payment/cost", this::cost);
        endpoints.put("/api/v2.payment/queryOrder", this::queryOrder);
        endpoints.put("/api/v2.payment/failOrder", req -> {
            order(req).put("fail_status", req.optString("status")).put("fail_msg", req.optString("fail_msg"));
            return new JSONObject();
        });
        endpoints.put("/api/v2.Email/index", this::mails);
        endpoints.put("/api/v2.Email/read", req -> markMail(req, "read"));
        endpoints.put("/api/v2.Email/receive", req -> markMail(req, "receive"));
        endpoints.put("/api/v2.Email/del", req -> markMail(req, "del"));
        endpoints.put("/api/v2.Redeem/switch", req ->
                new JSONObject().put("open", config.getJSONObject("redeem_codes").length() > 0 ? 1 : 0));
        endpoints.put("/api/v2.Redeem/use", this::redeem);
        Endpoint recordOnly = req -> new JSONObject();   // analytics events: seen through requests() only
        endpoints.put("/api/v2.user/ads", recordOnly);
        endpoints.put("/api/v2.user/purchase", recordOnly);
        endpoints.put("/api/v2.user/custom_event", recordOnly);
        endpoints.put("/api/v2.Third/bind_on", req -> bind(req, false));
        endpoints.put("/api/v2.Third/bind_change", req -> bind(req, true));
        endpoints.put("/api/v2.Third/bind_query", this::bindQuery);
    }

    /** The reply data for a request: a JSONObject, a JSONArray or JSONObject.NULL. */
    Object serve(String path, JSONObject req) throws Exception {
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null)
            throw new Refusal(404, "no such endpoint: " + path);
        return endpoint.serve(req);
    }

    private String userIdOf(String uid) {
        return accounts.computeIfAbsent(uid, u -> String.valueOf(100001 + accounts.size()));
    }

    /** One account per uid with a stable user id; a fresh token each login. */
    private Object token(JSONObject req) throws Exception {
        if (req.optString("uid").isEmpty())
            throw new Refusal(400, "uid is empty");
        return new JSONObject().put("userid", userIdOf(req.getString("uid")))
                .put("token", UUID.randomUUID().toString().replace("-", ""))
                .put("is_ban", 0).put("cur_time", System.currentTimeMillis() / 1000);
    }

    private Object saveFile(JSONObject req) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        saves.put(req.optString("user_id"),
                new JSONObject().put("data", req.optString("data")).put("ver", req.optString("ver")).put("last_time", now));
        return new JSONObject().put("last_time", now);
    }

    private JSONObject getFile(JSONObject req) throws Exception {
        JSONObject save = saves.get(req.optString("user_id"));
        if (save == null)
            throw new Refusal(404, "no saved data");
        return save;
    }

    private JSONObject order(JSONObject req) throws Exception {
        JSONObject order = orders.get(req.optString("order_id"));
        if (order == null || !order.getString("user_id").equals(req.optString("user_id")))
            throw new Refusal(404, "order not found");
        return order;
    }

    private Object createOrder(JSONObject req) throws Exception {
        String id = "order" + (orders.size() + 1) + "-" + System.currentTimeMillis();
        orders.put(id, new JSONObject().put("order_id", id).put("user_id", req.optString("user_id"))
                .put("product_id", req.optString("product_id")).put("pay_amount", req.optDouble("amount", 0))
                .put("verified", false).put("consumed", false));
        return new JSONObject().put("order_id", id);
    }

    /** Paid (state 1) only when the store's purchase JSON names the order's product and, as obfuscatedProfileId, the order. */
    private Object verifyOrder(JSONObject req) throws Exception {
        JSONObject order = orders.get(req.optString("order_id"));
        JSONObject purchase;
        try {
            purchase = new JSONObject(req.optString("data_json"));
        } catch (Exception e) {
            purchase = new JSONObject();
        }
        boolean paid = order != null && order.getString("user_id").equals(req.optString("user_id"))
                && order.getString("product_id").equals(purchase.optString("productId"))
                && order.getString("order_id").equals(purchase.optString("obfuscatedProfileId"));
        if (!paid)
            return new JSONObject().put("state", 0).put("order_id", req.optString("order_id"));
        // the store marks a tester's purchase with purchaseType 0
        order.put("verified", true).put("is_test", purchase.optInt("purchaseType", -1) == 0 ? 1 : 0);
        return new JSONObject().put("state", 1).put("order_id", order.get("order_id"))
                .put("pay_amount", order.get("pay_amount")).put("is_test", order.get("is_test"));
    }

    private Object cost(JSONObject req) throws Exception {
        JSONObject order = order(req);
        if (!order.getBoolean("verified") || order.getBoolean("consumed"))
            throw new Refusal(400, "order not verified or already consumed");
        order.put("consumed", true);
        return new JSONObject();
    }

    /** The user's verified orders not consumed yet. */
    private Object queryOrder(JSONObject req) throws Exception {
        JSONArray open = new JSONArray();
        for (JSONObject order : orders.values())
            if (order.getString("user_id").equals(req.optString("user_id")) && order.getBoolean("verified")
                    && !order.getBoolean("consumed"))
                open.put(new JSONObject().put("order_id", order.get("order_id"))
                        .put("product_id", order.get("product_id")).put("pay_amount", order.get("pay_amount")));
        return open;
    }

    private Object mails(JSONObject req) throws Exception {
        JSONArray mails = config.getJSONArray("mails"), result = new JSONArray();
        for (int i = 0; i < mails.length(); i++) {
            JSONObject mail = new JSONObject(mails.getJSONObject(i).toString());
            String id = req.optString("user_id") + "/" + mail.getInt("id") + "/";
            if (!marks.contains(id + "del"))
                result.put(mail.put("is_read", marks.contains(id + "read") ? 1 : 0)
                        .put("is_receive", marks.contains(id + "receive") ? 1 : 0));
        }
        return result;
    }

    /** Marks one of the user's mails read, received (once only; also read; answers its rewards) or deleted. */
    private Object markMail(JSONObject req, String mark) throws Exception {
        JSONArray mails = config.getJSONArray("mails");
        String id = req.optString("user_id") + "/" + req.optInt("id") + "/";
        for (int i = 0; i < mails.length(); i++) {
            JSONObject mail = mails.getJSONObject(i);
            if (mail.getInt("id") != req.optInt("id") || marks.contains(id + "del"))
                continue;
            if (!marks.add(id + mark) && mark.equals("receive"))
                throw new Refusal(400, "mail already received");
            if (!mark.equals("receive"))
                return new JSONObject();
            marks.add(id + "read");
            return mail.optJSONArray("rewards");
        }
        throw new Refusal(404, "mail not found");
    }

    /** A configured code answers its rewards array, once per user. */
    private Object redeem(JSONObject req) throws Exception {
        String code = req.optString("code");
        JSONArray rewards = config.getJSONObject("redeem_codes").optJSONArray(code);
        if (rewards == null)
            throw new Refusal(404, "invalid redeem code");
        if (!marks.add(req.optString("user_id") + "/redeem/" + code))
            throw new Refusal(400, "redeem code already used");
        return rewards;
    }

    /** bind_on binds a third-party account not bound yet; bind_change moves a bound one to this uid. */
    private Object bind(JSONObject req, boolean change) throws Exception {
        String key = req.optInt("third_type") + ":" + req.optString("third_id");
        if (req.optString("uid").isEmpty() || req.optString("third_id").isEmpty())
            throw new Refusal(400, "uid and third_id are required");
        if (bindings.containsKey(key) != change)
            throw new Refusal(400, change ? "account is not bound" : "account is already bound");
        bindings.put(key, req.getString("uid"));
        return new JSONObject();
    }

    private Object bindQuery(JSONObject req) throws Exception {
        String uid = bindings.get(req.optInt("type") + ":" + req.optString("third_id"));
        return new JSONObject().put("is_bind", uid != null ? 1 : 0).put("uid", uid != null ? uid : "")
                .put("user_id", uid != null ? userIdOf(uid) : "")
                .put("third_id", req.optString("third_id")).put("third_type", req.optInt("type"));
    }
}
