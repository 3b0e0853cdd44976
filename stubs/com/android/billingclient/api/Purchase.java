/* Stand-in for the Play Billing library's Purchase, made by the stand-in Store. */
package com.android.billingclient.api;

public final class Purchase {
    final String productType;
    final String purchaseToken;
    final boolean paid;
    private final String originalJson;

    Purchase(String productType, String purchaseToken, boolean paid, String originalJson) {
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.paid = paid;
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
