/*
 * Runs the in-app purchase flow through one shared object. initSDK needs the game SDK initialized
 * and a logged-in user; it checks local orders and then starts Google Pay, whose callback sets
 * isInit. Every other public method is gated on isInit. pay first creates a server order and then
 * launches the Google purchase. On success the purchase is saved locally, verified with the
 * server, consumed, and its local record deleted before the caller is told. Cancellations and
 * failures go to the caller and are recorded with failOrder.
 */
package com.vellalia.sdk.abroad.purchase;

import android.app.Activity;

import app.core.GameSdk;
import app.login.LeyoServerLogin;

import com.android.billingclient.api.Purchase;
import com.vellalia.sdk.abroad.purchase.bean.LeyoPurchaseBean;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import purchase.PurchaseManager;

import store.googlepay.GooglePayManager;

import java.util.List;

public class LeyoPurchase {
    private Activity mActivity;
    /**
     * False until the Google Pay init callback reports success, and set back to false when init
     * fails.
     */
    private boolean isInit = false;
    /**
     * Optional listener that is told each new server order id before the purchase launches; a
     * later setCreateOrderCallback replaces the earlier listener.
     */
    private LeyoCreateOrderCallback mLeyoCreateOrderCallback;
    private static LeyoPurchase instance;
    public static LeyoPurchase getInstance(){
        if(instance == null){
            synchronized (LeyoPurchase.class){
                instance = new LeyoPurchase();
            }
        }
        return instance;
    }
    public void setCreateOrderCallback(LeyoCreateOrderCallback leyoCreateOrderCallback){
        this.mLeyoCreateOrderCallback = leyoCreateOrderCallback;
    }
    /**
     * Does nothing except log when the SDK is not ready. It also runs inside the verify-success
     * path, so that path depends on isInit still being true.
     */
    public void consume(String orderId){
        if(!isInit) {
            LeyoLogUtil.logE("google sdk not initialized");
            return;
        }
        PurchaseManager.getInstance().consumeOrder(orderId);
    }
    /**
     * When either precondition fails, this method only logs and returns, so initCallback is never
     * invoked.
     */
    public void initSDK(Activity activity, LeyoPurchaseInitCallback initCallback){
        if(!GameSdk.getInstance().isInitialized()) {
            LeyoLogUtil.logE("sdk not initialized");
            return;
        }
        if(!LeyoServerLogin.getInstance().isLoggedIn()) {
            LeyoLogUtil.logE("user not login");
            return;
        }
        this.mActivity = activity;
        // Runs before Google Pay init starts and whatever the outcome of that init.
        PurchaseManager.getInstance().checkLocalOrders();
        // isInit is updated before the caller's callback runs, so pay can be called from inside
        // initCallback.onSuccess.
        GooglePayManager.getInstance().init(activity, new LeyoPurchaseInitCallback() {
            @Override
            public void onFailed(String e) {
                isInit = false;
                if(initCallback != null)
                    initCallback.onFailed(e);
            }

            @Override
            public void onSuccess() {
                isInit = true;
                if(initCallback != null)
                    initCallback.onSuccess();
            }
        });
    }
    /**
     * Each early rejection is reported through onPurchaseFailed with the same message that is
     * logged.
     */
    public void pay(LeyoPurchaseParam purchaseParam,LeyoPurchaseCallback purchaseCallback){
        if(!isInit) {
            LeyoLogUtil.logE("google sdk not initialized");
            if (purchaseCallback != null) {
                purchaseCallback.onPurchaseFailed("google sdk not initialized");
            }
            return;
        }
        if(purchaseParam == null) {
            LeyoLogUtil.logE("param is null");
            if (purchaseCallback != null) {
                purchaseCallback.onPurchaseFailed("param is null");
            }
            return;
        }
        String productId = purchaseParam.productId;
        double price = purchaseParam.price;
        String extraInfo = purchaseParam.extraInfo;
        // The server order is created first; its id is handed to the create-order listener and
        // then used to launch the Google purchase.
        PurchaseManager.getInstance().createOrder(productId,price,extraInfo, new LeyoCreateOrderCallback() {
            @Override
            public void onSuccess(String orderId) {
                if(mLeyoCreateOrderCallback != null){
                    mLeyoCreateOrderCallback.onSuccess(orderId);
                }
                handlePurchase(productId,price,orderId,purchaseCallback);
            }

            @Override
            public void onFailed(String e) {
                if(purchaseCallback != null) {
                    purchaseCallback.onPurchaseFailed(e);
                }
            }
        });
    }
    /**
     * A query made before init fails at once through the callback; once ready, the callback is
     * passed to GooglePayManager unchanged.
     */
    public void pullProductInfoList(List<String> productIds, LeyoGooglePayProductListCallback productListCallback){
        if(!isInit) {
            LeyoLogUtil.logE("google sdk not initialized");
            if(productListCallback != null) {
                productListCallback.onFailed("google sdk not initialized");
            }
            return;
        }
        GooglePayManager.getInstance().queryProductDetails(productIds,productListCallback);
    }
    /**
     * Unlike pay, this method gives the callback no notice when the SDK is not ready; it only
     * logs.
     */
    public void queryOrder(LeyoQueryOrderCallback queryOrderCallback){
        if(!isInit) {
            LeyoLogUtil.logE("google sdk not initialized");
            return;
        }
        PurchaseManager.getInstance().queryOrder(queryOrderCallback);
    }
    /**
     * The orderId argument is the server order id. It is used to launch the purchase and to record
     * cancel or launch failures.
     */
    private void handlePurchase(String productId, double price,String orderId,LeyoPurchaseCallback purchaseCallback) {
        GooglePayManager.getInstance().launchPurchase(productId, price,orderId, LeyoServerLogin.getInstance().getUserId(), new LeyoGooglePayPurchaseCallback() {
            @Override
            public void onSuccess(Purchase purchase) {
                // Only the first product id is read, so the purchase is handled as a single
                // product.
                String _productId = purchase.getProducts().get(0);
                // The order id used for saving and verifying comes from the purchase's account
                // identifiers, not from the orderId argument.
                String _orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                LeyoLogUtil.logI("handlePurchase _productId: " + _productId + " ,_orderId: " +_orderId);
                String originalJson = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                // Saved before verification; only a successful verify deletes this record, so a
                // failed verify leaves it stored.
                PurchaseManager.getInstance().saveLocalOrder(_productId,_orderId,originalJson,signature);
                PurchaseManager.getInstance().verifyOrder(_productId,_orderId,originalJson,signature, new LeyoVerifyOrderCallback() {
                    @Override
                    public void onVerifySuccess(String productId,String orderId,double price,boolean isOpenBind) {
                        // The order is consumed first and its local record deleted next; only then
                        // is the caller told of success, using the ids and price returned by the
                        // verify callback.
                        consume(orderId);
                        PurchaseManager.getInstance().deleteLocalOrder(productId,orderId,originalJson,signature);
                        if(purchaseCallback != null){
                            LeyoPurchaseBean purchaseBean = new LeyoPurchaseBean(productId,orderId,price,isOpenBind,originalJson,signature);
                            purchaseCallback.onPurchaseSuccess(purchaseBean);
                        }
                    }

                    @Override
                    public void onVerifyFailed(String e) {
                        if(purchaseCallback != null){
                            purchaseCallback.onPurchaseFailed(e);
                        }
                        // The caller is told first; failOrder then records the failure against the
                        // server order id from createOrder, with a separate code for each failure
                        // path.
                        PurchaseManager.getInstance().failOrder("7",orderId,e);
                    }
                });
            }

            @Override
            public void onCancel() {
                if(purchaseCallback!=null){
                    purchaseCallback.onPurchaseCancel();
                }
                PurchaseManager.getInstance().failOrder("5",orderId,"user cacel pay!");
            }

            @Override
            public void onFailed(int code, String e) {
                if(purchaseCallback!=null){
                    purchaseCallback.onPurchaseFailed(e);
                }
                PurchaseManager.getInstance().failOrder("4",orderId,e);
            }
        });
    }
}
