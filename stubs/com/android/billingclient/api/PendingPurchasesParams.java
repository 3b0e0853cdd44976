/*
 * Stand-in for the Play Billing library's PendingPurchasesParams; it is its own builder. The
 * stand-in store always lets one-time purchases stay pending.
 */
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    public static PendingPurchasesParams newBuilder() {
        return new PendingPurchasesParams();
    }

    public PendingPurchasesParams enableOneTimeProducts() {
        return this;
    }

    public PendingPurchasesParams build() {
        return this;
    }
}
