/*
 * Wraps a Play Billing client for a host that receives every result through one IBillingCallback,
 * with purchases passed on as their raw JSON. Initialize must run first to build the client and
 * store the activity and callback, and StartClientConnection follows it; the state listener sets
 * the ready flag that ConsumePurchase, GetAvailableProducts, PurchaseProduct and both price
 * getters check before doing anything. GetAvailableProducts fills a map from product id to
 * ProductDetails, and PurchaseProduct and the price getters read only from that map, so a product
 * must be fetched before it can be bought or priced. Purchase results come both from the client's
 * update listener and from QueryPurchases, and both sort each purchase into update, canceled or
 * error by its response code.
 */
package com.cyvitix.billinglibrary;

import android.app.Activity;
import android.util.ArrayMap;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingClientProxy {

    /**
     * Null until Initialize builds it; EndClientConnection, QueryPurchases and
     * StartClientConnection call it without checking the ready flag.
     */
    private BillingClient billingClient;

    /**
     * Used to build the client and to host the purchase screen in PurchaseProduct.
     */
    private Activity currentActivity;
    /**
     * Receives every result; each call site in this class checks it for null first, so with no
     * callback set the results are dropped.
     */
    private IBillingCallback currentBillingCallback;

    /**
     * Keyed by product id and filled by GetAvailableProducts; a later fetch overwrites entries
     * with the same id and never removes old ones.
     */
    private final Map<String, ProductDetails> productDetailsMap = new ArrayMap<>();

    /**
     * Set true only by a successful setup result and cleared on disconnect or failed setup.
     */
    private boolean billingClientReady = false;

    /**
     * Only successful consumptions are reported, with their token; a failed consumption produces
     * no callback.
     */
    private final ConsumeResponseListener consumeResponseListener = (billingResult, purchaseToken) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (currentBillingCallback != null) {
                currentBillingCallback.OnPurchaseConsume(purchaseToken);
            }
        }
    };

    /**
     * Receives results of purchase flows launched through the client; a null list produces no
     * callback, even for error codes.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, items) -> {
        if (items != null) {
            int response = billingResult.getResponseCode();
            if (response == BillingClient.BillingResponseCode.OK) {
                for (Purchase item : items) {
                    ValidatePurchase(item);
                }
            }
            else if (response == BillingClient.BillingResponseCode.USER_CANCELED) {
                for (Purchase item : items) {
                    HandleUserCanceledPurchase(item);
                }
            }
            else {
                for (Purchase item : items) {
                    HandleErrorPurchase(item);
                }
            }
        }
    };

    /**
     * Sorts purchases the same way as the update listener, but for QueryPurchases; it runs once
     * for each of the two queries issued there.
     */
    private final PurchasesResponseListener purchasesResponseListener = (billingResult, items) -> {
        if (items != null) {
            int response = billingResult.getResponseCode();
            if (response == BillingClient.BillingResponseCode.OK) {
                for (Purchase item : items) {
                    ValidatePurchase(item);
                }
            }
            else if (response == BillingClient.BillingResponseCode.USER_CANCELED) {
                for (Purchase item : items) {
                    HandleUserCanceledPurchase(item);
                }
            }
            else {
                for (Purchase item : items) {
                    HandleErrorPurchase(item);
                }
            }
        }
    };

    private final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            // Clearing the flag makes the gated methods return early until a later setup succeeds.
            billingClientReady = false;
            if (currentBillingCallback != null) {
                currentBillingCallback.OnClientDisconnected(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
            }
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            int response = billingResult.getResponseCode();
            if (response == BillingClient.BillingResponseCode.OK) {
                billingClientReady = true;
                if (currentBillingCallback != null) {
                    currentBillingCallback.OnClientConnected();
                }
            }
            else {
                // A failed setup passes its own response code to OnClientDisconnected, not
                // SERVICE_DISCONNECTED.
                billingClientReady = false;
                if (currentBillingCallback != null) {
                    currentBillingCallback.OnClientDisconnected(response);
                }
            }
        }
    };

    /**
     * Used for every response code other than OK and USER_CANCELED.
     */
    private void HandleErrorPurchase(Purchase item) {
        if (currentBillingCallback != null) {
            currentBillingCallback.OnPurchaseError(item.getOriginalJson());
        }
    }

    private void HandleUserCanceledPurchase(Purchase item) {
        if (currentBillingCallback != null) {
            currentBillingCallback.OnPurchaseCanceled(item.getOriginalJson());
        }
    }

    /**
     * Forwards the raw JSON to OnPurchaseUpdate and performs no check of its own.
     */
    private void ValidatePurchase(Purchase item) {
        if (currentBillingCallback != null) {
            currentBillingCallback.OnPurchaseUpdate(item.getOriginalJson());
        }
    }

    /**
     * Does nothing when the client is not ready; the outcome comes back through
     * consumeResponseListener.
     */
    public void ConsumePurchase(String purchaseToken) {
        if (!billingClientReady) {
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    public void EndClientConnection() {
        billingClient.endConnection();
    }

    /**
     * Queries each name as both an in-app product and a subscription, stores whatever details come
     * back, then reports one combined response code; when not ready it reports BILLING_UNAVAILABLE
     * instead.
     */
    public void GetAvailableProducts(final PurchaseData[] purchaseDatas) {
        if (!billingClientReady) {
            if (currentBillingCallback != null) {
                currentBillingCallback.OnSkuDetailsResponse(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
            }
            return;
        }

        // Shared by the in-app and subscription queries; reports once both have answered
        final ProductDetailsResponseListener productDetailsListener = new ProductDetailsResponseListener() {
            private final List<ProductDetails> allProductDetails = new ArrayList<>();
            // Stays OK unless a query fails; a later failure code overwrites an earlier one.
            private int resultResponse = BillingClient.BillingResponseCode.OK;
            // Counts down the two queries issued below; for example, in-app answers OK (2 to 1),
            // subscriptions answer with an error (1 to 0), and that error code is reported.
            private int queries = 2;

            @Override
            public void onProductDetailsResponse(BillingResult billingResult,
                    QueryProductDetailsResult queryProductDetailsResult) {
                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                // Details are kept even when the response code is not OK.
                if (!productDetailsList.isEmpty()) {
                    allProductDetails.addAll(productDetailsList);
                }

                int response = billingResult.getResponseCode();
                if (response != BillingClient.BillingResponseCode.OK) {
                    resultResponse = response;
                }

                queries--;
                if (queries == 0) {
                    for (ProductDetails productDetails : allProductDetails) {
                        // The shared map is updated only once both queries have answered.
                        productDetailsMap.put(productDetails.getProductId(), productDetails);
                    }
                    if (currentBillingCallback != null) {
                        currentBillingCallback.OnSkuDetailsResponse(resultResponse);
                    }
                }
            }
        };

        // With a callback set, an empty array is answered OK at once and no query is sent.
        if (purchaseDatas.length == 0) {
            if (currentBillingCallback != null) {
                currentBillingCallback.OnSkuDetailsResponse(BillingClient.BillingResponseCode.OK);
                return;
            }
        }

        List<QueryProductDetailsParams.Product> productIdListInApp = new ArrayList<>();
        List<QueryProductDetailsParams.Product> productIdListSubs = new ArrayList<>();
        // Each name goes into both lists, so a product is found whether it is an in-app product or
        // a subscription.
        for (int i = 0; i < purchaseDatas.length; ++i) {
            PurchaseData item = purchaseDatas[i];

            productIdListInApp.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(item.ProductName)
                .setProductType(BillingClient.ProductType.INAPP).build());

            productIdListSubs.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(item.ProductName)
                .setProductType(BillingClient.ProductType.SUBS).build());
        }

        QueryProductDetailsParams queryProductDetailsParamsInApp = QueryProductDetailsParams.newBuilder()
                .setProductList(productIdListInApp).build();
        QueryProductDetailsParams queryProductDetailsParamsSubs = QueryProductDetailsParams.newBuilder()
                .setProductList(productIdListSubs).build();

        // Both calls share one listener, whose counter starts at 2 to match them.
        billingClient.queryProductDetailsAsync(queryProductDetailsParamsInApp, productDetailsListener);
        billingClient.queryProductDetailsAsync(queryProductDetailsParamsSubs, productDetailsListener);
    }

    /**
     * Returns the one-time price in micros, so 1.99 in the local currency comes back as 1990000;
     * it returns 0 when not ready, when the id is unknown, or when the product has no one-time
     * offer, as with a subscription.
     */
    public long GetGetProductPriceAmountMicros(String productId) {
        if (!billingClientReady) {
            return 0L;
        }
        ProductDetails productDetails = productDetailsMap.get(productId);
        if (productDetails == null) {
            Log.e("Billing", "Missing product with id " + productId);
            return 0L;
        }
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
        if (offerDetails == null) {
            Log.e("Billing", "One time purchase offer missing for product " + productId);
            return 0L;
        }
        return offerDetails.getPriceAmountMicros();
    }

    /**
     * Same lookups as the micros getter, but returns the display string, or null in each failing
     * case.
     */
    public String GetProductPrice(String productId) {
        if (!billingClientReady) {
            return null;
        }

        ProductDetails productDetails = productDetailsMap.get(productId);
        if (productDetails == null) {
            Log.e("Billing", "Missing product with id " + productId);
            return null;
        }

        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
        if (offerDetails == null) {
            Log.e("Billing", "One time purchase offer missing for product " + productId);
            return null;
        }
        return offerDetails.getFormattedPrice();
    }

    /**
     * Builds the client with purchasesUpdatedListener and pending one-time purchases enabled, but
     * does not connect it.
     */
    public void Initialize(Activity activity, IBillingCallback callback) {
        currentBillingCallback = callback;
        currentActivity = activity;

        billingClient = BillingClient.newBuilder(currentActivity).setListener(purchasesUpdatedListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    /**
     * Returns silently when not ready; an id missing from productDetailsMap is logged and ignored.
     */
    public void PurchaseProduct(String productId) {
        if (!billingClientReady) {
            return;
        }

        ProductDetails productDetails = productDetailsMap.get(productId);
        if (productDetails == null) {
            Log.e("Billing", "Missing product with id " + productId);
            return;
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        // Subscription offers are checked first; a product with none falls back to its one-time
        // offer token when that offer exists.
        if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            // With no usable token, the params carry only the product details.
            if (offerToken == null || offerToken.isEmpty()) {
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build());
            }
            else {
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        // the first subscription offer is used
                        .setOfferToken(offerToken)
                        .build());
            }
        }
        else {
            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                String offerToken = productDetails.getOneTimePurchaseOfferDetails().getOfferToken();
                if (offerToken == null || offerToken.isEmpty()) {
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build());
                }
                else {
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build());
                }
            }
            else {
                // With no offers of either kind, the product details are sent alone.
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build());
            }
        }

        // Launch the billing flow
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // The outcome arrives in purchasesUpdatedListener, not here.
        billingClient.launchBillingFlow(currentActivity, billingFlowParams);
    }

    /**
     * Each of the two answers runs purchasesResponseListener separately, so purchases already
     * reported can be reported again on every call.
     */
    public void QueryPurchases() {
        billingClient
                .queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        purchasesResponseListener);

        billingClient
                .queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                        purchasesResponseListener);
    }

    public void StartClientConnection() {
        // The outcome arrives in billingClientStateListener, which sets the ready flag.
        billingClient.startConnection(billingClientStateListener);
    }
}
