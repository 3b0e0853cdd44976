/*
 * Receives the billing proxy's connection, product-query and purchase results; purchase events
 * carry raw JSON, and int arguments are billing response codes.
 */
package com.cyvitix.billinglibrary;

public interface IBillingCallback {
    void OnClientConnected();
    void OnClientDisconnected(int response);
    void OnPurchaseUpdate(String rawJson);
    void OnPurchaseConsume(String purchaseToken);
    void OnPurchaseCanceled(String rawJson);
    void OnPurchaseError(String rawJson);
    void OnSkuDetailsResponse(int response);
}
