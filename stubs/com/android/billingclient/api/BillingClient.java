/*
 * Stand-in for the Play Billing library's client, which needs the Play Store: it answers at once
 * from the stand-in Store, and with SERVICE_DISCONNECTED while not connected. It is its own
 * builder.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private PurchasesUpdatedListener listener;
    private boolean connected = false;
    private boolean ended = false;

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases(PendingPurchasesParams params) {
        return this;
    }

    /**
     * Returns itself without checks; the real Play Billing builder throws IllegalArgumentException
     * when pending purchases were not enabled.
     */
    public BillingClient build() {
        return this;
    }

    private BillingResult status() {
        return new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /** A client whose connection was ended can't connect again. */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = !ended;
        // Answers at once on the caller's thread; the real client connects asynchronously.
        stateListener.onBillingSetupFinished(status());
    }

    public void endConnection() {
        connected = false;
        ended = true;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = connected ? Store.products(params.productList) : new ArrayList<>();
        responseListener.onProductDetailsResponse(status(), new QueryProductDetailsResult(found));
    }

    /** Records a purchase of each product and hands it to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Records the purchase with no purchase screen; the real flow reports to the listener only
        // after the user acts.
        if (connected) {
            List<Purchase> bought = new ArrayList<>();
            for (BillingFlowParams.ProductDetailsParams product : params.productDetailsParamsList) {
                bought.add(Store.buy(product.productDetails));
            }
            listener.onPurchasesUpdated(status(), bought);
        }
        return status();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = connected ? Store.owned(params.productType) : new ArrayList<>();
        responseListener.onQueryPurchasesResponse(status(), owned);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code = !connected ? BillingResponseCode.SERVICE_DISCONNECTED
                : Store.consume(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
    }
}
