/*
 * Wraps the Google Play Billing client for one-time in-app products behind one lazily created
 * shared instance. init keeps the activity and init callback and opens the billing connection.
 * Once connected, queryPurchases feeds purchases the store still holds back through
 * handlePurchase. queryProductDetails caches product details, which launchPurchase looks up before
 * starting the billing flow. Flow results reach the purchases-updated listener, which routes
 * purchases through handlePurchase to deliverPurchase and sends cancellations and errors to the
 * one waiting purchase callback, cleared after its first report. With no callback waiting,
 * delivery saves the order locally and consumes it only after server verification succeeds.
 */
package store.googlepay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import purchase.PurchaseManager;

public class GooglePayManager {
    /**
     * Created by the first getInstance call and shared by every caller afterwards.
     */
    private static GooglePayManager instance = null;
    private BillingClient billingClient;
    private Activity activity;
    /**
     * Only gates logging of the raw product list returned by queryProductDetails.
     */
    private boolean debugLogEnabled = true;
    /**
     * Set by the first init call and never reset, so later init calls return even if that first
     * connection failed.
     */
    private boolean initialized = false;
    /**
     * True after a successful billing setup, false after a disconnect; queryProductDetails refuses
     * to run while false, and a failed purchase update reconnects while false.
     */
    private boolean connected = false;
    /**
     * Stays null until a product query succeeds; once set, queryProductDetails refuses any further
     * query.
     */
    private List<ProductDetails> productDetails = null;
    /**
     * Last id list given to queryProductDetails, which findProductDetails reuses to fetch again
     * when the cache is empty.
     */
    private List<String> productIds = null;
    private LeyoGooglePayProductListCallback productListCallback = null;
    /**
     * Set by launchPurchase; the success, cancel and failure paths each clear it after calling it,
     * so only the first outcome of a purchase is reported.
     */
    private LeyoGooglePayPurchaseCallback purchaseCallback = null;
    private LeyoPurchaseInitCallback initCallback = null;
    private BillingClientStateListener connectionListener;
    private double price = 0;
    /**
     * Set when queryPurchases finds held purchases; lets handlePurchase deliver one PENDING
     * purchase, then is cleared.
     */
    private boolean restorePending = false;

    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager();
        }
        return instance;
    }

    /**
     * Runs after a successful setup and when a purchase answers ITEM_ALREADY_OWNED, so purchases
     * the store still holds are delivered again.
     */
    private void queryPurchases() {
        LeyoLogUtil.logI("queryPurchases start");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        // 异步查询购买记录
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // Code 0 is BillingResponseCode.OK; an empty list also takes the failure branch,
                // which reports -104 only if a purchase callback is waiting and otherwise just
                // logs.
                if (billingResult.getResponseCode() == 0 && !list.isEmpty()) {
                    LeyoLogUtil.logI("queryPurchases 存在未消耗的商品");
                    restorePending = true;
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                } else {
                    LeyoLogUtil.logI("queryPurchases 没有未消耗的商品, code: " + billingResult.getResponseCode()
                            + " msg: " + billingResult.getDebugMessage());
                    onPurchaseFailed(-104, "queryPurchases is error");
                }
            }
        });
    }

    /**
     * 初始化google pay
     */
    public void init(Activity activity, LeyoPurchaseInitCallback initCallback) {
        if (initialized) {
            LeyoLogUtil.logE("重复初始化");
            return;
        }
        // Set before connecting, so a second init returns at once even while the first connection
        // is still pending.
        initialized = true;
        this.activity = activity;
        this.initCallback = initCallback;
        startConnection();
    }

    /**
     * Decides each purchase by state: PURCHASED and not acknowledged is delivered, PURCHASED and
     * acknowledged fails with -103, PENDING is delivered only during a restore, and any other
     * state fails with the state value itself as the error code.
     */
    private void handlePurchase(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        LeyoLogUtil.logI("handlePurchase purchaseState: " + purchaseState);
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            boolean acknowledged = purchase.isAcknowledged();
            LeyoLogUtil.logI("handlePurchase acknowledged: " + acknowledged);
            if (!acknowledged) {
                // 需要给用户提供商品
                deliverPurchase(purchase);
            } else {
                onPurchaseFailed(-103, "已经消耗过此订单");
            }
        } else if (purchaseState == Purchase.PurchaseState.PENDING) {
            // 补单时的待处理订单直接发放，否则按失败处理
            if (restorePending) {
                // Cleared before delivering, so only one PENDING purchase is released per restore
                // query.
                restorePending = false;
                deliverPurchase(purchase);
            } else {
                onPurchaseFailed(purchaseState, "purchaseState is PENDING");
            }
        } else {
            // UNSPECIFIED_STATE
            onPurchaseFailed(purchaseState, "purchaseState is UNSPECIFIED_STATE");
        }
    }

    private void startConnection() {
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult,
                                           List<Purchase> list) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();

                LeyoLogUtil.logI("onPurchasesUpdated code = " + responseCode + ", msg = " + debugMessage);
                // A null list with OK falls through to the final failure branch, not to
                // cancellation.
                if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // 证明有未消耗的商品
                    queryPurchases();
                } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // 首先取消须与失败分开处理
                    // 用户取消
                    onPurchaseCancelled();
                } else {
                    // 支付失败
                    onPurchaseFailed(responseCode, debugMessage);

                    // connectionListener is read from the field when this runs, and it is assigned
                    // before the first startConnection call below, so the retry reuses the same
                    // setup handling.
                    if (!connected) {
                        billingClient.startConnection(connectionListener);
                    }
                }
            }

        };
        // The billing library requires enablePendingPurchases before build; PENDING purchases are
        // then sorted out in handlePurchase.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        // Kept in a field so the purchases-updated listener can start a new connection with the
        // same handler.
        connectionListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                LeyoLogUtil.logI("connectGooglePay: onBillingSetupFinished responseCode: " + responseCode);
                // On success the init callback is told once and cleared, then held purchases are
                // looked up for delivery.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (initCallback != null) {
                        initCallback.onSuccess();
                        initCallback = null;
                    }
                    // 补单
                    queryPurchases();
                } else {
                    if (initCallback != null) {
                        initCallback.onFailed("code: " + responseCode + " ,msg: " + debugMessage);
                        initCallback = null;
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
                LeyoLogUtil.logE("connectGooglePay: onBillingServiceDisconnected");
                if (initCallback != null) {
                    initCallback.onFailed("onBillingServiceDisconnected");
                    initCallback = null;
                }
            }
        };
        billingClient.startConnection(connectionListener);
    }

    /**
     * With a purchase callback waiting, the purchase is consumed and reported to it; without one
     * (a restore), the order is verified on the server first.
     */
    private void deliverPurchase(Purchase purchase) {
        if (purchaseCallback != null) {
            // 消耗购买信息，并完成实际购买过程
            // 消耗之后，用户可以再次购买（例如再次购买多个“金币”）
            consumePurchase(purchase);
            // Success is reported right after the consume request is sent, without waiting for the
            // consume result.
            purchaseCallback.onSuccess(purchase);

            purchaseCallback = null;
        } else {
            // 从购买信息中获取商品和订单号
            String skus = purchase.getProducts().get(0);
            String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            LeyoLogUtil.logI("重试验单 skus: " + skus + " ,orderId: " + profileId);
            String receipt = purchase.getOriginalJson();
            final String signature = purchase.getSignature();

            // 进行本地化存储
            PurchaseManager.getInstance().saveLocalOrder(skus, profileId, receipt, signature);

            // 提交校验
            PurchaseManager.getInstance().verifyOrder(skus, profileId, receipt, signature, new LeyoVerifyOrderCallback() {
                @Override
                public void onVerifySuccess(String skus, String profileId, double price, boolean isLocal) {
                    // Consuming only after verification means a purchase that fails verification
                    // stays unconsumed and is returned again by the next queryPurchases.
                    consumePurchase(purchase);
                    PurchaseManager.getInstance().deleteLocalOrder(skus, profileId, receipt, signature);
                }

                @Override
                public void onVerifyFailed(String msg) {

                }
            });
        }



    }

    /**
     * No-op when no purchase is waiting, such as during a restore.
     */
    private void onPurchaseCancelled() {
        if (purchaseCallback != null) {
            purchaseCallback.onCancel();

            purchaseCallback = null;
        }
    }

    private void onPurchaseFailed(int code, String msg) {
        if (purchaseCallback != null) {
            purchaseCallback.onFailed(code, msg);

            purchaseCallback = null;
        }
    }

    /**
     * The consume result is only logged; callers are not told whether consumption succeeded.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LeyoLogUtil.logI("google consume order is success");
                } else {
                    LeyoLogUtil.logE("google consume order is failed, detail -> code:" + result.getResponseCode() + ", msg:" + result.getDebugMessage());
                }
            }
        });
    }

    /**
     * Linear search of the cached details; with no cache but known ids it starts a new query with
     * no callback and returns null, so the current purchase fails while a later one can find the
     * product.
     */
    private ProductDetails findProductDetails(String productId) {
        if (productDetails != null && productDetails.size() > 0) {
            for (int i = 0; i < productDetails.size(); i++) {
                ProductDetails pd = productDetails.get(i);
                if (productId.equals(pd.getProductId())) {
                    return pd;
                }
            }
            return null;
        } else if (productIds != null) {
            queryProductDetails(productIds, null);
        }
        return null;
    }


    /**
     * 拉取商品信息列表
     *
     * @param productIdList
     */
    public void queryProductDetails(List<String> productIdList, LeyoGooglePayProductListCallback callback) {
        // Stored before the checks, so even a refused call records the ids and replaces any
        // earlier callback.
        productIds = productIdList;
        productListCallback = callback;
        LeyoLogUtil.logI("pullProductInfoList start: " + productIdList);
        if (!connected) {
            // 客户端还未与google商店建立好连接
            LeyoLogUtil.logE("客户端还未与google商店建立好连接");
            if (productListCallback != null) {
                productListCallback.onFailed("客户端还未与google商店建立好连接");
                productListCallback = null;
            }
            return;
        }
        if (productDetails != null) {
            LeyoLogUtil.logE("商品已经拉取过了，无需重复拉取");
            if (productListCallback != null) {
                productListCallback.onFailed("商品已经拉取过了，无需重复拉取");
                productListCallback = null;
            }
            return;
        }

        // Each id becomes an INAPP product in a single batch query.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (int i = 0; i < productIdList.size(); i++) {
            QueryProductDetailsParams.Product product =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productIdList.get(i))
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
            products.add(product);
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        if (debugLogEnabled) {
                            LeyoLogUtil.logI("pullProductInfoList: " + list);
                        }

                        // Only a successful, non-null list fills the cache; a failure passes the
                        // response code as text to the callback.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            productDetails = list;
                            if (productListCallback != null) {
                                productListCallback.onSuccess(list);
                            }
                        } else {
                            if (productListCallback != null) {
                                productListCallback.onFailed(String.valueOf(billingResult.getResponseCode()));
                            }
                            LeyoLogUtil.logE("未拉取到任何商品,code: " + billingResult.getResponseCode() + " ,msg: " + billingResult.getDebugMessage());
                        }

                        // Cleared after either outcome so the callback is used once.
                        productListCallback = null;
                    }
                });
    }

    /**
     * 拉起googlePay支付
     *
     * @param productId  商品ID
     * @param price      商品价格
     * @param profileId  订单id
     * @param accountId  账户id
     * @param callback 回调
     */
    public void launchPurchase(String productId, double price, String profileId, String accountId, LeyoGooglePayPurchaseCallback callback) {
        // A null result also covers a not-yet-fetched cache, which findProductDetails answers by
        // starting a fetch.
        ProductDetails productDetails = findProductDetails(productId);
        if (productDetails != null) {
            this.price = price;
            purchaseCallback = callback;
            // Stores the price through SPUtil under the product id as key.
            SPUtil.setDoubleSP(activity, productId, price);

            List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
            params.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build());

            // The profile id set here comes back in the purchase's account identifiers, where
            // deliverPurchase reads it as the order id.
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(accountId)
                    .setObfuscatedProfileId(profileId)
                    .setProductDetailsParamsList(params)
                    .build();
            // The outcome of the flow arrives through the purchases-updated listener, not this
            // return value.
            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            int responseCode = billingResult.getResponseCode();
        } else {
            LeyoLogUtil.logE("不存在的商品");
            // The callback is called directly because purchaseCallback is only set when the
            // product is found.
            callback.onFailed(-102, "不存在的商品");
        }
    }

}
