/* Stand-in for the Play Billing library's Purchase, made by the stand-in Store. */
package com.android.billingclient.api;

public final class Purchase {
    final String productType;
    final boolean paid;
    private final String originalJson;

    Purchase(String productType, boolean paid, String originalJson) {
        this.productType = productType;
        this.paid = paid;
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
