/*
 * Stand-in for the Play Store behind the billing stand-in. Products are read from a file, one a
 * line, id=type,priceMicros,currency: stubs/store-products.properties, or the file that the
 * system property store.products names. Purchases are kept for the process, as the real store
 * keeps them across clients. The store answers unpaid: a purchase stays pending and can't be
 * consumed; only a test sets paid.
 */
package com.android.billingclient.api;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONObject;

final class Store {
    static boolean paid = false;

    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();

    private Store() {
    }

    /** The listed products whose id and type match one asked for; an unknown id is just absent. */
    static List<ProductDetails> products(List<QueryProductDetailsParams.Product> asked) {
        Properties products = new Properties();
        String file = System.getProperty("store.products", "stubs/store-products.properties");
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            products.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : asked) {
            String line = products.getProperty(product.productId);
            if (line == null) {
                continue;
            }
            String[] fields = line.split(",");
            if (fields[0].trim().equals(product.productType)) {
                found.add(new ProductDetails(product.productId, product.productType,
                        Long.parseLong(fields[1].trim()), fields[2].trim()));
            }
        }
        return found;
    }

    static synchronized Purchase buy(ProductDetails productDetails) {
        String token = UUID.randomUUID().toString();
        String json = new JSONObject(Map.of(
                "productId", productDetails.getProductId(),
                "purchaseToken", token,
                "purchaseTime", System.currentTimeMillis(),
                // Purchase.PurchaseState: 1 purchased, 2 pending
                "purchaseState", paid ? 1 : 2)).toString();
        Purchase purchase = new Purchase(productDetails.productType, paid, json);
        purchases.put(token, purchase);
        return purchase;
    }

    /** The unconsumed purchases of this type, pending ones included. */
    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            if (purchase.productType.equals(productType)) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    /** Forgets a paid purchase and answers true; a pending or unknown token answers false. */
    static synchronized boolean consume(String purchaseToken) {
        Purchase purchase = purchases.get(purchaseToken);
        if (purchase == null || !purchase.paid) {
            return false;
        }
        purchases.remove(purchaseToken);
        return true;
    }
}
