/*
 * Stand-in for the Play Billing library's ProductDetails, made by the stand-in Store from its
 * product file. An in-app product has a one-time offer, a subscription one subscription offer.
 */
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public final class ProductDetails {
    final String productType;
    private final String productId;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, String productType, long priceAmountMicros, String currencyCode) {
        this.productId = productId;
        this.productType = productType;
        // Offer tokens here are plain type:id strings; the real store gives opaque tokens.
        String offerToken = productType + ":" + productId;
        if (productType.equals(BillingClient.ProductType.SUBS)) {
            oneTimePurchaseOfferDetails = null;
            subscriptionOfferDetails = List.of(new SubscriptionOfferDetails(offerToken));
        } else {
            // Always formats in US style, e.g. 990000 micros in EUR gives €0.99; the real
            // formatted price comes from the store for the user.
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(Currency.getInstance(currencyCode));
            oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(priceAmountMicros,
                    format.format(BigDecimal.valueOf(priceAmountMicros, 6)), offerToken);
            subscriptionOfferDetails = null;
        }
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String formattedPrice;
        private final String offerToken;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String formattedPrice, String offerToken) {
            this.priceAmountMicros = priceAmountMicros;
            this.formattedPrice = formattedPrice;
            this.offerToken = offerToken;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;

        SubscriptionOfferDetails(String offerToken) {
            this.offerToken = offerToken;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
