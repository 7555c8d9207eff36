/*
 * Bridges a Unity game to native Android services. Each public static method is called from Unity
 * with the name of a GameObject and one of its methods, and forwards the request to QdSdk,
 * LeyoGameSDK, FirebaseUtil or AFUtil. It later reports the outcome by passing a JSONObject's text
 * to UnityPlayer.UnitySendMessage. Replies come back through anonymous callbacks that capture the
 * target names for each call, except init and login, whose targets are kept in static fields so a
 * login can be replayed. initSDK must run first: it stores the Activity and the init target, and
 * login then either starts at once, waits for the pending init reply, or restarts init after a
 * failure. Account ids are static state written by login, bindQuery, bindOn and bindChange, and
 * the order id saved by getOrderId fills purchase failure and cancel reports.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.binding.bean.LeyoBindingQueryBean;
import com.vellalia.sdk.abroad.binding.callback.LeyoAccountBindingCallback;
import com.vellalia.sdk.abroad.binding.callback.LeyoAccountBindingQueryCallback;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRecordBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRecordParam;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoRecordCallback;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.purchase.bean.LeyoPurchaseBean;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.af.AFUtil;
import com.vellalia.sdk.callback.RewardVideoCallback;
import com.vellalia.sdk.firebase.FirebaseUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeyoBridgeUtil
{
    /**
     * Log tag for every message this class writes to logcat.
     */
    private static String TAG = "LeyoGameSDK";
    /**
     * Set only by initSDK; bindQuery reads it to get a device id when no uid is cached, so calling
     * bindQuery before initSDK passes a null Activity.
     */
    private static Activity mActivity;
    /**
     * Returned to Unity by getChannel; it stays "Google Play" until setChannel replaces it.
     */
    private static String mChannel = "Google Play";
    /**
     * Kept only so login can call initSDK again with the same values; the init callback itself
     * sends nothing to this target.
     */
    private static String mInitGN, mInitFN;
    /**
     * Last order id delivered to the listener set by getOrderId; purchase failure and cancel
     * reports send it, and it stays "" until one arrives.
     */
    private static String mOrderId = "";
    /**
     * mUid, mUserId and mThirdId come from the latest successful login, bind query, bindOn or
     * bindChange. bindQuery sends mUid (or a device id when it is empty) and mThirdId back to
     * QdSdk, and a purchase success logs mUserId to Firebase.
     */
    private static String mUid = "";
    private static String mUserId = "";
    private static String mThirdId = "";
    /**
     * Binding type sent to bindOn and bindChange, mapped from the login type string: "4" gives 1
     * and "2" gives 2. Any other type leaves the previous value, which is 0 before any mapping.
     */
    private static int mThirdType;
    /**
     * Target and login type from the most recent login call, reused when the init callback replays
     * a pending login or reports a failed init.
     */
    private static String mLoginGM, mLoginFN;
    private static String mLoginType;
    /**
     * Set by login and cleared once leyoLogin actually starts; while it is true, a successful init
     * reply replays the login.
     */
    private static boolean isCallLogin = false;
    /**
     * True once the reply to the current initSDK call has arrived. initSDK resets it, so login can
     * tell a still-running init (wait) from a finished, failed one (restart).
     */
    private static boolean isInitCallback = false;
    /**
     * Outcome of the latest init reply. initSDK does not reset it, so it keeps the previous result
     * until the new reply comes.
     */
    private static boolean isInitSucc = false;


    /**
     * Sends {"open":0} on every call without asking any service, so Unity always receives open 0.
     */
    public static void getGMSwitch(String gameObject, String funcName)
    {
        try
        {
            JSONObject gmSwitchID = new JSONObject();
            gmSwitchID.put("open", 0);
            Log.i(TAG, "------->>>>>>>>gmSwitch: " + gmSwitchID);
            UnityPlayer.UnitySendMessage(gameObject, funcName, gmSwitchID.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Saves the Unity target and Activity, clears isInitCallback, and starts QdSdk initialization.
     * The boolean passed to the lambda is stored as isInitSucc, whatever its parameter name
     * suggests.
     */
    public static void initSDK(String gameObject, String funcName, Activity activity, String adSdkId)
    {
        mInitGN = gameObject;
        mInitFN = funcName;
        mActivity = activity;
        Log.i(TAG, "------->>>>>>>>initSDK........... ");
        isInitCallback = false;
        // The callback decides what happens to a login requested before init finished. If init
        // succeeded and a login is pending, that login is replayed with the saved target and type.
        // A failed init reports a failed login to the last saved login target; a successful init
        // with no pending login sends nothing.
        QdSdk.getInstance().init(mActivity, loginSuccess -> {
            isInitCallback = true;
            isInitSucc = loginSuccess;
            if (loginSuccess && isCallLogin)
            {
                // login now finds isInitSucc true, so it clears isCallLogin and goes straight to
                // leyoLogin.
                login(mLoginGM, mLoginFN, mLoginType);
            }
            else if (!loginSuccess)
            {
                // Sent even when no login is pending; if login has never been called, the saved
                // target fields are still null.
                loginCallback(mLoginGM, mLoginFN, false, "", "", "", 0);
            }
        });
    }

    public static void getChannel(String gameObject, String funcName)
    {
        Log.i(TAG, "------->>>>>>>>getChannel........... " + mChannel);
        // Sends the bare channel string rather than JSON, unlike the other replies.
        UnityPlayer.UnitySendMessage(gameObject, funcName, mChannel);
    }

    /**
     * Only changes what getChannel reports; nothing else here reads mChannel.
     */
    public static void setChannel(String channel)
    {
        Log.i(TAG, "------->>>>>>>>setChannel...........channel: " + channel);
        mChannel = channel;
    }

    /**
     * Answers "succeed" unconditionally; no check is made in this method.
     */
    public static void checkRealName(String gameObject, String funcName)
    {
        Log.i(TAG, "------->>>>>>>>checkRealName........... ");
        try
        {
            JSONObject checkRealNameID = new JSONObject();
            checkRealNameID.put("result", "succeed");
            Log.i(TAG, "------->>>>>>>>checkRealName: " + checkRealNameID);
            UnityPlayer.UnitySendMessage(gameObject, funcName, checkRealNameID.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Acts by init state. If init succeeded, it logs in now. If init replied with a failure, it
     * reruns initSDK with the saved init target, and that reply then replays this login. If init
     * is still pending, only the saved target and type change, and the init reply starts the
     * login. Example: the first init fails, the game calls login, initSDK runs again and succeeds,
     * and its callback sees isCallLogin true and calls login, which now finds isInitSucc true.
     */
    public static void login(String gameObject, String funcName, String loginType)
    {
        Log.i(TAG, "------->>>>>>>>login loginType: " + loginType);
        mLoginGM = gameObject;
        mLoginFN = funcName;
        mLoginType = loginType;
        //初始化init回调后处理login
        isCallLogin = true;
        if (isInitSucc)
        {
            // Cleared before the call so a later init reply does not start a second login for the
            // same request.
            isCallLogin = false;
            leyoLogin(gameObject, funcName, loginType);
        }
        else if (isInitCallback)
        {
            // Restarting init clears isInitCallback, so further login calls before the new reply
            // only update the saved target and type.
            initSDK(mInitGN, mInitFN, mActivity, "");
        }
    }

    /**
     * Runs the QdSdk login with mLoginType, which login set from loginType just before, and
     * reports to the given target. A success caches the ids that the binding and purchase paths
     * read later.
     */
    private static void leyoLogin(String gameObject, String funcName, String loginType)
    {
        QdSdk.getInstance().newLogin(mLoginType, new LeyoLoginCallback()
        {
            @Override
            public void onLoginSuccess(LeyoLoginResult result)
            {
                // Records the login through AFUtil before the ids are stored and Unity is told.
                AFUtil.loginEvent();
                mUid = result.getUid();
                mUserId = result.getUserId();
                mThirdId = result.getThirdId();
                // cur_time carries result.getCurTimes() unchanged.
                loginCallback(gameObject, funcName, true, mUid, mUserId, mThirdId, result.getCurTimes());
            }

            @Override
            public void onLoginFailed(int errCode, String errMsg)
            {
                // A failure reports empty ids and 0 and leaves any ids cached by an earlier login
                // in place.
                loginCallback(gameObject, funcName, false, "", "", "", 0);
            }
        });
    }

    /**
     * Unity reads the key userId here, while bindCallback uses user_id, so parsers must use each
     * key as written.
     */
    private static void loginCallback(String gameObject, String funcName, boolean loginResult, String uid, String userId, String thirdId, long curTime)
    {
        try
        {
            JSONObject loginResultID = new JSONObject();
            loginResultID.put("result", loginResult ? "succeed" : "failed");
            loginResultID.put("uid", uid);
            loginResultID.put("userId", userId);
            loginResultID.put("third_id", thirdId);
            loginResultID.put("cur_time", curTime);
            Log.i(TAG, "------->>>>>>>>loginResult: " + loginResultID);
            UnityPlayer.UnitySendMessage(gameObject, funcName, loginResultID.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public static void setSuperProperties(String properties)
    {
        Log.i(TAG, "------->>>>>>>>setSuperProperties........... " + properties);
        // Forwarded as received, like setUserSet, setUserSetOnce and trackEvent; none of these
        // check the text or reply to Unity.
        QdSdk.getInstance().setSuperProperties(properties);
    }

    public static void setUserSet(String userSet)
    {
        QdSdk.getInstance().setUserSet(userSet);
    }

    public static void setUserSetOnce(String userSetOnce)
    {
        QdSdk.getInstance().setUserSetOnce(userSetOnce);
    }

    public static void trackEvent(String eventName, String eventAttributes)
    {
        QdSdk.getInstance().trackEvent(eventName, eventAttributes);
    }

    /**
     * eventValues is JSON object text. An empty or null string logs the event with null values,
     * while text that is not a JSON object throws JSONException, which is caught, so the event is
     * dropped.
     */
    public static void afLogEvent(String eventName, String eventValues)
    {
        try
        {
            if (!TextUtils.isEmpty(eventValues))
            {
                JSONObject values = new JSONObject(eventValues);
                QdSdk.getInstance().afLogEvent(eventName, values);
            }
            else
            {
                QdSdk.getInstance().afLogEvent(eventName, null);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing rules as afLogEvent, but the event goes to FirebaseUtil.
     */
    public static void firebaseEvent(String eventName, String eventValues)
    {
        try
        {
            if (!TextUtils.isEmpty(eventValues))
            {
                JSONObject values = new JSONObject(eventValues);
                FirebaseUtil.logEvent(eventName, values);
            }
            else
            {
                FirebaseUtil.logEvent(eventName, null);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * productIDs is JSON object text whose values, not keys, are the product ids. Empty input gets
     * a failed reply at once, while malformed JSON is caught and gets no reply.
     */
    public static void pullProductInfoList(String gameObject, String funcName, String productIDs)
    {
        Log.i(TAG, "------->>>>>>>>pullProductInfoList........... " + productIDs);
        if (TextUtils.isEmpty(productIDs))
        {
            // Failed replies always name USD as the currency and carry no product map.
            setProductInfo(gameObject, funcName, false, null, "USD");
        }
        else
        {
            try
            {
                JSONObject products = new JSONObject(productIDs);
                List<String> valuesList = new ArrayList<>();
                // Example: {"a":"gem_1","b":"gem_2"} yields the list gem_1, gem_2; the keys a and
                // b are discarded.
                Iterator<String> keys = products.keys();
                while (keys.hasNext())
                {
                    String key = keys.next();
                    String value = products.optString(key);
                    valuesList.add(value);
                }
                Log.i(TAG, "------->>>>>>>>pullProductInfoList...........valuesList: " + valuesList);
                QdSdk.getInstance().pullProductInfoList(valuesList, new LeyoGooglePayProductListCallback()
                {
                    @Override
                    public void onSuccess(List<ProductDetails> productDetailsList)
                    {
                        // A null list sends no reply at all, so Unity gets neither success nor
                        // failure.
                        if (productDetailsList != null)
                        {
                            try
                            {
                                JSONObject productInfo = new JSONObject();
                                // Each product overwrites currency, so the reply carries the last
                                // product's currency code; USD remains only when the list is
                                // empty.
                                String currency = "USD";
                                for (ProductDetails product : productDetailsList)
                                {
                                    String productId = product.getProductId();
                                    // Only the one-time purchase offer is read, and the map stores
                                    // its formatted display price string, keyed by product id.
                                    String price = product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    currency = product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                    productInfo.put(productId, price);
                                }

                                setProductInfo(gameObject, funcName, true, productInfo, currency);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(String error)
                    {
                        setProductInfo(gameObject, funcName, false, null, "USD");
                    }
                });
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * JSONObject.put with a null value removes the key, so failed replies have no productInfo
     * field at all rather than a null one.
     */
    private static void setProductInfo(String gameObject, String funcName, boolean pullResult, JSONObject product_info, String currencyCode)
    {
        JSONObject pullProdInfoId;
        try
        {
            pullProdInfoId = new JSONObject();
            pullProdInfoId.put("result", pullResult ? "succeed" : "failed");
            pullProdInfoId.put("productInfo", product_info);
            pullProdInfoId.put("currencyCode", currencyCode);
            Log.i(TAG, "------->>>>>>>>setProductInfo: " + pullProdInfoId);
            UnityPlayer.UnitySendMessage(gameObject, funcName, pullProdInfoId.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Registers a listener instead of asking for an id now. Replies reach Unity whenever QdSdk
     * invokes it, and a success also becomes mOrderId for later purchase failure and cancel
     * reports.
     */
    public static void getOrderId(String gameObject, String funcName)
    {
        Log.i(TAG, "------->>>>>>>>getOrderId........... ");
        QdSdk.getInstance().setOrderIdCallback(new LeyoCreateOrderCallback()
        {
            @Override
            public void onSuccess(String orderId)
            {
                mOrderId = orderId;
                orderIdCallback(gameObject, funcName, orderId);
            }

            @Override
            public void onFailed(String errMsg)
            {
                // A failure puts a message text in the order_id field and leaves mOrderId
                // unchanged, so Unity can only tell it apart from a real id by its content.
                orderIdCallback(gameObject, funcName, "get order_id failed");
            }
        });
    }

    private static void orderIdCallback(String gameObject, String funcName, String orderId)
    {
        try
        {
            JSONObject orderIDJSON = new JSONObject();
            orderIDJSON.put("order_id", orderId);
            Log.i(TAG, "------->>>>>>>>orderIdCallback: " + orderIDJSON);
            UnityPlayer.UnitySendMessage(gameObject, funcName, orderIDJSON.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * madePrice must be numeric text. QdSdk receives it as given, while the Firebase event divides
     * it by 100, so "499" is passed to the purchase as 499.0 and logged as 4.99. Non-numeric text
     * throws NumberFormatException before any purchase starts.
     */
    public static void purchase(String gameObject, String funcName, String productID, String madeProdType, String madePrice)
    {
        Log.i(TAG, "------->>>>>>>>purchase........... " + productID);
        QdSdk.getInstance().purchase(productID, Double.valueOf(madePrice), new LeyoPurchaseCallback()
        {
            @Override
            public void onPurchaseSuccess(LeyoPurchaseBean bean)
            {
                FirebaseUtil.purchaseEvent(mUserId, productID, Double.parseDouble(madePrice) / 100);
                // A success reports the product, order and amount from the purchase bean, not the
                // caller's arguments or mOrderId.
                purchaseResult(gameObject, funcName, "succeed", "pay success", bean.getProductId(), bean.getOrderId(), bean.getPayAmount(),
                        bean.isTest());
            }

            @Override
            public void onPurchaseFailed(String errMsg)
            {
                // Failure and cancel have no bean, so they report the caller's productID and the
                // last mOrderId, with amount 0 and is_test false.
                purchaseResult(gameObject, funcName, "failed", errMsg, productID, mOrderId, 0, false);
            }

            @Override
            public void onPurchaseCancel()
            {
                purchaseResult(gameObject, funcName, "cacel", "pay cacel", productID, mOrderId, 0, false);
            }
        });
    }

    /**
     * result arrives as a ready string, so each of the three purchase outcomes sends its own
     * literal and Unity must match those exact strings.
     */
    private static void purchaseResult(String gameObject, String funcName, String purchaseResult, String purchaseMsg, String productId, String orderId,
                                       double payAmount, boolean isTest)
    {
        try
        {
            JSONObject purchaseResultID = new JSONObject();
            purchaseResultID.put("result", purchaseResult);
            purchaseResultID.put("msg", purchaseMsg);
            purchaseResultID.put("product_id", productId);
            purchaseResultID.put("order_id", orderId);
            purchaseResultID.put("pay_amount", payAmount);
            purchaseResultID.put("is_test", isTest);
            Log.i(TAG, "------->>>>>>>>purchaseResult: " + purchaseResultID);
            UnityPlayer.UnitySendMessage(gameObject, funcName, purchaseResultID.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the data array of the QdSdk reply, as text, not the whole object. A reply without
     * data, or one that is not valid JSON, is caught and nothing is sent.
     */
    public static void queryOrder(String gameObject, String funcName)
    {
        Log.i(TAG, "------->>>>>>>>queryOrder........... ");
        QdSdk.getInstance().queryOrder(new LeyoQueryOrderCallback()
        {
            @Override
            public void onResult(String jsonString)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    Log.i(TAG, "------->>>>>>>>queryOrder........... " + dataArray.toString());
                    UnityPlayer.UnitySendMessage(gameObject, funcName, dataArray.toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * No reply goes to Unity; the order id is passed to QdSdk as received.
     */
    public static void consume(String orderID)
    {
        Log.i(TAG, "------->>>>>>>>consume...........orderId: " + orderID);
        QdSdk.getInstance().consume(orderID);
    }

    /**
     * The requested ecpm is handed to showRewardVideo, and each later ad event reports the ecpm
     * that its own callback receives.
     */
    public static void showRewardVideoAd(String gameObject, String funcName, String ecpm)
    {
        Log.i(TAG, "------->>>>>>>>showRewardVideoAd........... ");
        RewardVideoCallback callback = new RewardVideoCallback()
        {
            // Load events send nothing to Unity.
            @Override
            public void videoLoad()
            {

            }

            @Override
            public void videoStart(String ecpm)
            {
                rewardCallback(gameObject, funcName, "ad_reward_started", ecpm, "0", "reward started");
            }

            @Override
            public void videoClick(String ecpm)
            {
                rewardCallback(gameObject, funcName, "ad_reward_clicked", ecpm, "0", "reward clicked");
            }

            @Override
            public void videoComplete(String ecpm)
            {
                rewardCallback(gameObject, funcName, "ad_reward_finished", ecpm, "0", "reward finished");
            }

            @Override
            public void videoClose(String ecpm)
            {
                rewardCallback(gameObject, funcName, "ad_reward_closed", ecpm, "0", "reward closed");
            }

            @Override
            public void videoError(String errCode, String errMsg)
            {
                // Errors report ecpm "0" and pass the error code and text through; all other
                // events use code "0".
                rewardCallback(gameObject, funcName, "ad_reward_failed", "0", errCode, errMsg);
            }
        };
        QdSdk.getInstance().showRewardVideo(callback, ecpm);
    }

    /**
     * One reply shape for every ad event, with result naming the event (for example
     * ad_reward_closed), so a single showRewardVideoAd call can produce several messages.
     */
    private static void rewardCallback(String gameObject, String funcName, String adResult, String ecpm, String code, String msg)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result", adResult);
            jsonObject.put("ecpm", ecpm);
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            Log.i(TAG, "------->>>>>>>>rewardCallback: " + jsonObject);
            UnityPlayer.UnitySendMessage(gameObject, funcName, jsonObject.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Log.e(TAG, "------->>>>>>>>rewardCallback........... " + e.getMessage());
        }
    }

    /**
     * The callback only has onResult, so every reply says succeed and Unity reads the outcome from
     * open.
     */
    public static void redeemCodeSwitch(String gameObject, String funcName)
    {
        LeyoRedeemCodeSwitchCallback callback = new LeyoRedeemCodeSwitchCallback()
        {
            @Override
            public void onResult(int open)
            {
                try
                {
                    JSONObject redeemCodeSwitchOB = new JSONObject();
                    redeemCodeSwitchOB.put("result", "succeed");
                    redeemCodeSwitchOB.put("open", open);
                    Log.i(TAG, "------->>>>>>>>redeemCodeSwitchCallback: " + redeemCodeSwitchOB);
                    UnityPlayer.UnitySendMessage(gameObject, funcName, redeemCodeSwitchOB.toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };

        QdSdk.getInstance().redeemCodeSwitch(callback);
    }

    public static void useRedeemCode(String gameObject, String funcName, String code)
    {
        Log.i(TAG, "------->>>>>>>>useRedeemCode code: " + code);
        LeyoRedeemCodeCallback leyoRedeemCodeCallback = new LeyoRedeemCodeCallback()
        {
            @Override
            public void onSuccess(String data)
            {
                // A success sends code "0" and a fixed message text alongside the returned data.
                useRedeemCodeCallback(gameObject, funcName, true, data, "0", "兑换成功");
            }

            @Override
            public void onFailed(String errCode, String errMsg)
            {
                Log.e(TAG, "------->>>>>>>>useRedeemCode onFailed errCode: " + errCode + " ,errMsg: " + errMsg);
                useRedeemCodeCallback(gameObject, funcName, false, "", errCode, errMsg);
            }
        };
        QdSdk.getInstance().useRedeemCode(code, leyoRedeemCodeCallback);
    }

    /**
     * On success, dataJson must be JSON array text. If it is not, new JSONArray throws, the
     * exception is caught and Unity gets no reply. Failures send an empty string as data.
     */
    private static void useRedeemCodeCallback(String gameObject, String funcName, boolean useResult, String dataJson, String code, String msg)
    {
        try
        {
            JSONObject useRedeemCodeID = new JSONObject();
            useRedeemCodeID.put("result", useResult ? "succeed" : "failed");
            useRedeemCodeID.put("code", code);
            useRedeemCodeID.put("msg", msg);
            useRedeemCodeID.put("data", useResult ? new JSONArray(dataJson) : "");
            Log.i(TAG, "------->>>>>>>>useRedeemCodeCallback: " + useRedeemCodeID);
            UnityPlayer.UnitySendMessage(gameObject, funcName, useRedeemCodeID.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports ver "1.0" for both outcomes because no version is given; only a success takes
     * last_time from the bean.
     */
    public static void uploadGameData(String gameObject, String funcName, String json)
    {
        Log.i(TAG, "------->>>>>>>>uploadGameData........... ");
        LeyoGameServerDataUploadCallback callback = new LeyoGameServerDataUploadCallback()
        {
            @Override
            public void onSuccess(LeyoUploadDataBean bean)
            {
                gameDataCallback(gameObject, funcName, true, "", "1.0", bean.getLastTime());
            }

            @Override
            public void onFailed(String msg)
            {
                gameDataCallback(gameObject, funcName, false, "", "1.0", 0);
            }
        };
        QdSdk.getInstance().uploadGameData(json, callback);
    }

    /**
     * Echoes the caller's ver in both outcomes; a success takes last_time from the bean, and a
     * failure sends 0.
     */
    public static void uploadGameDataByVer(String gameObject, String funcName, String json, String ver)
    {
        Log.i(TAG, "------->>>>>>>>uploadGameDataByVer........... ");
        LeyoGameServerDataUploadCallback callback = new LeyoGameServerDataUploadCallback()
        {
            @Override
            public void onSuccess(LeyoUploadDataBean bean)
            {
                gameDataCallback(gameObject, funcName, true, "", ver, bean.getLastTime());
            }

            @Override
            public void onFailed(String msg)
            {
                gameDataCallback(gameObject, funcName, false, "", ver, 0);
            }
        };
        QdSdk.getInstance().uploadGameDataByVer(json, ver, callback);
    }

    /**
     * Only a success carries the stored game data and its version from the bean; a failure reports
     * empty data, ver "1.0" and last_time 0.
     */
    public static void requestGameData(String gameObject, String funcName)
    {
        Log.i(TAG, "------->>>>>>>>requestGameData........... ");
        LeyoGameServerDataRequestCallback callback = new LeyoGameServerDataRequestCallback()
        {
            @Override
            public void onSuccess(LeyoRequestDataBean bean)
            {
                gameDataCallback(gameObject, funcName, true, bean.getGameData(), bean.getVer(), bean.getLastTime());
            }

            @Override
            public void onFailed(String msg)
            {
                gameDataCallback(gameObject, funcName, false, "", "1.0", 0);
            }
        };
        QdSdk.getInstance().requestGameData(callback);
    }

    /**
     * Both outcomes send empty data, ver "1.0" and last_time 0, so only result differs.
     */
    public static void deleteGameData(String gameObject, String funcName)
    {
        Log.i(TAG, "------->>>>>>>>deleteGameData........... ");
        LeyoGameServerDataDeleteCallback callback = new LeyoGameServerDataDeleteCallback()
        {
            @Override
            public void onSuccess()
            {
                gameDataCallback(gameObject, funcName, true, "", "1.0", 0);
            }

            @Override
            public void onFailed(String msg)
            {
                gameDataCallback(gameObject, funcName, false, "", "1.0", 0);
            }
        };
        QdSdk.getInstance().deleteGameData(callback);
    }

    /**
     * gameData is put as a string, so stored JSON reaches Unity as an escaped string inside this
     * object, not as a nested object.
     */
    private static void gameDataCallback(String gameObject, String funcName, boolean dataResult, String gameData, String ver, long lastTime)
    {
        try
        {
            JSONObject gameData_Callback = new JSONObject();
            gameData_Callback.put("result", dataResult ? "succeed" : "failed");
            gameData_Callback.put("gameData", gameData);
            gameData_Callback.put("ver", ver);
            gameData_Callback.put("last_time", lastTime);
            Log.i(TAG, "------->>>>>>>>gameDataCallback: " + gameData_Callback);
            UnityPlayer.UnitySendMessage(gameObject, funcName, gameData_Callback.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * thirdType must be integer text, or Integer.parseInt throws NumberFormatException. The query
     * uses the cached uid, or LeyoGameSDK's device id for mActivity when no uid is cached yet,
     * together with the cached third id.
     */
    public static void bindQuery(String thirdType, String gameObject, String functionName)
    {
        LeyoAccountBindingQueryCallback callback = new LeyoAccountBindingQueryCallback()
        {
            @Override
            public void onSuccess(LeyoBindingQueryBean bean)
            {
                boolean isBind = bean.isBind();
                // A success replaces the cached ids even if no login has happened, and passes the
                // uid to LeyoGameSDK.setUid.
                mUid = bean.getUid();
                mUserId = bean.getUserId();
                mThirdId = bean.getThirdId();
                int thirdType = bean.getThirdType();
                LeyoGameSDK.getInstance().setUid(mUid);
                bindCallback(gameObject, functionName, true, isBind, mUid, mUserId, mThirdId, thirdType);
            }

            @Override
            public void onFailed(String msg1, String msg2)
            {
                bindCallback(gameObject, functionName, false, false, "", "", "", 0);
            }
        };
        QdSdk.getInstance().bindQuery(Integer.parseInt(thirdType), TextUtils.isEmpty(mUid) ? LeyoGameSDK.getInstance().getDeviceId(mActivity) : mUid, mThirdId, callback);
    }

    /**
     * Works in two steps: a QdSdk login with thirdType to obtain the third-party identity, then
     * bindOn with the resulting ids. A failure at either step sends the same failed reply with
     * empty ids and type 0.
     */
    public static void bindOn(String thirdType, String gameObject, String functionName)
    {
        Log.i(TAG, "------->>>>>>>>bindOn...........thirdType: " + thirdType);
        QdSdk.getInstance().newLogin(thirdType, new LeyoLoginCallback()
        {
            @Override
            public void onLoginSuccess(LeyoLoginResult result)
            {
                // The cached ids are replaced by the new login before the binding result is known,
                // so they stay changed even when binding fails.
                mUid = result.getUid();
                mUserId = result.getUserId();
                mThirdId = result.getThirdId();
                // Example: thirdType "4" binds with type 1 and "2" with type 2. Any other number
                // keeps mThirdType from an earlier call, and non-numeric text throws inside this
                // callback.
                int type = Integer.parseInt(thirdType);
                switch (type)
                {
                    case 4:
                        mThirdType = 1;
                        break;
                    case 2:
                        mThirdType = 2;
                        break;
                }
                LeyoAccountBindingCallback callback = new LeyoAccountBindingCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        bindCallback(gameObject, functionName, true, true, mUid, mUserId, mThirdId, mThirdType);
                    }

                    @Override
                    public void onFailed(String msg1, String msg2)
                    {
                        bindCallback(gameObject, functionName, false, false, "", "", "", 0);
                    }
                };
                QdSdk.getInstance().bindOn(mUid, mThirdId, mThirdType, callback);
            }

            @Override
            public void onLoginFailed(int errCode, String errMsg)
            {
                bindCallback(gameObject, functionName, false, false, "", "", "", 0);
            }
        });
    }

    /**
     * Same two-step flow and type mapping as bindOn, ending in bindChange instead of bindOn.
     */
    public static void bindChange(String thirdType, String gameObject, String functionName)
    {
        Log.i(TAG, "------->>>>>>>>bindChange...........thirdType: " + thirdType);
        QdSdk.getInstance().newLogin(thirdType, new LeyoLoginCallback()
        {
            @Override
            public void onLoginSuccess(LeyoLoginResult result)
            {
                // As in bindOn, the cached ids are overwritten here before bindChange reports its
                // outcome.
                mUid = result.getUid();
                mUserId = result.getUserId();
                mThirdId = result.getThirdId();
                int type = Integer.parseInt(thirdType);
                switch (type)
                {
                    case 4:
                        mThirdType = 1;
                        break;
                    case 2:
                        mThirdType = 2;
                        break;
                }
                LeyoAccountBindingCallback callback = new LeyoAccountBindingCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        bindCallback(gameObject, functionName, true, true, mUid, mUserId, mThirdId, mThirdType);
                    }

                    @Override
                    public void onFailed(String msg1, String msg2)
                    {
                        bindCallback(gameObject, functionName, false, false, "", "", "", 0);
                    }
                };
                QdSdk.getInstance().bindChange(mUid, mThirdId, mThirdType, callback);
            }

            @Override
            public void onLoginFailed(int errCode, String errMsg)
            {
                bindCallback(gameObject, functionName, false, false, "", "", "", 0);
            }
        });
    }

    /**
     * isBind is true after a successful bindOn or bindChange, copied from the bean for queries,
     * and false on every failure.
     */
    private static void bindCallback(String gameObject, String funcName, boolean result, boolean isBind, String uid, String userId, String thirdId,
                                     int thirdType)
    {
        try
        {
            JSONObject bindCallback = new JSONObject();
            bindCallback.put("result", result ? "succeed" : "failed");
            bindCallback.put("isBind", isBind);
            bindCallback.put("uid", uid);
            bindCallback.put("user_id", userId);
            bindCallback.put("third_id", thirdId);
            bindCallback.put("third_type", thirdType);
            Log.i(TAG, "------->>>>>>>>bindCallback: " + bindCallback);
            UnityPlayer.UnitySendMessage(gameObject, funcName, bindCallback.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Goes to LeyoGameSDK directly rather than QdSdk; nothing is sent back to Unity.
     */
    public static void setRecord(String loginMd5, boolean isPay)
    {
        Log.i(TAG, "------->>>>>>>>setRecord...........loginMd5: " + loginMd5 + " ,isPay: " + isPay);
        LeyoRecordParam param = new LeyoRecordParam.Builder()
                .setLoginMd5(loginMd5)
                .isPay(isPay)
                .build();

        LeyoGameSDK.getInstance().setRecord(param);
    }

    /**
     * Reads the record through LeyoGameSDK. A failure reports an empty login_md5 and is_pay false,
     * so Unity must check result to tell it from stored values.
     */
    public static void getRecord(String gameObject, String funcName)
    {
        LeyoRecordCallback callback = new LeyoRecordCallback()
        {
            @Override
            public void onSuccess(LeyoRecordBean bean)
            {
                recordCallback(gameObject, funcName, "succeed", bean.getLoginMd5(), bean.isPay());
            }

            @Override
            public void onFailed(String message)
            {
                recordCallback(gameObject, funcName, "failed", "", false);
            }
        };

        LeyoGameSDK.getInstance().getRecord(callback);
    }

    /**
     * Uses the snake_case keys login_md5 and is_pay, with result passed as the literal succeed or
     * failed.
     */
    private static void recordCallback(String gameObject, String funcName, String result, String loginMd5, boolean isPay)
    {
        try
        {
            JSONObject getRecordCallback = new JSONObject();
            getRecordCallback.put("result", result);
            getRecordCallback.put("login_md5", loginMd5);
            getRecordCallback.put("is_pay", isPay);
            Log.i(TAG, "------->>>>>>>>recordCallback: " + getRecordCallback);
            UnityPlayer.UnitySendMessage(gameObject, funcName, getRecordCallback.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passes both strings to QdSdk; no reply goes to Unity.
     */
    public static void review(String title, String message)
    {
        Log.i(TAG, "------->>>>>>>>review...........reviewTitle: " + title + " ,reviewMessage: " + message);
        QdSdk.getInstance().review(title, message);
    }

    /**
     * Forwards the exit request to QdSdk; no reply goes to Unity.
     */
    public static void onExit()
    {
        QdSdk.getInstance().onExit();
    }
}
