package com.cyvitix.billinglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Billing jobs through BillingClientProxy as the game calls it, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class BillingClientProxyTest {
    /**
     * JUnit makes a new instance for each test, so events and proxy start fresh every time.
     */
    private final List<String> events = new ArrayList<>();
    private final BillingClientProxy proxy = new BillingClientProxy();

    private final IBillingCallback callback = new IBillingCallback() {
        public void OnClientConnected() { events.add("OnClientConnected"); }
        public void OnClientDisconnected(int response) { events.add("OnClientDisconnected " + response); }
        public void OnPurchaseUpdate(String rawJson) { events.add("OnPurchaseUpdate " + rawJson); }
        public void OnPurchaseConsume(String purchaseToken) { events.add("OnPurchaseConsume " + purchaseToken); }
        public void OnPurchaseCanceled(String rawJson) { events.add("OnPurchaseCanceled " + rawJson); }
        public void OnPurchaseError(String rawJson) { events.add("OnPurchaseError " + rawJson); }
        public void OnSkuDetailsResponse(int response) { events.add("OnSkuDetailsResponse " + response); }
    };

    private void initialize() {
        proxy.Initialize(Robolectric.buildActivity(Activity.class).setup().get(), callback);
    }

    /** Connects and fetches the given ids, then forgets the events so far. */
    private void connectAndFetch(String... productIds) {
        // Details must be fetched before a price or a purchase works;
        // noPriceWithoutOneTimeOfferOrFetch shows an unfetched id has no price.
        initialize();
        proxy.StartClientConnection();
        fetch(productIds);
        events.clear();
    }

    private void fetch(String... productIds) {
        PurchaseData[] purchaseDatas = new PurchaseData[productIds.length];
        for (int i = 0; i < productIds.length; i++) {
            purchaseDatas[i] = new PurchaseData();
            purchaseDatas[i].ProductName = productIds[i];
        }
        proxy.GetAvailableProducts(purchaseDatas);
    }

    /** Buys the product and answers the purchase's JSON. */
    private JSONObject buy(String productId) throws Exception {
        proxy.PurchaseProduct(productId);
        // Exactly one event must have come in during PurchaseProduct; removing it leaves events as
        // it was before the buy.
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("OnPurchaseUpdate "));
        JSONObject purchase = new JSONObject(events.remove(0).substring("OnPurchaseUpdate ".length()));
        assertEquals(productId, purchase.getString("productId"));
        return purchase;
    }

    /** Only a test sets the stand-in store to paid. */
    private static void setStorePaid(boolean paid) throws Exception {
        Field field = Class.forName("com.android.billingclient.api.Store").getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    @Test
    public void connectEndsInOnClientConnected() {
        initialize();
        proxy.StartClientConnection();
        assertEquals(List.of("OnClientConnected"), events);
    }

    @Test
    public void fetchingQueriesBothTypesAndAnswersOnce() throws Exception {
        connectAndFetch();
        // Mixes an in-app id, a subscription and an unlisted id in one call; both product types
        // are queried, yet only one OnSkuDetailsResponse with 0 comes back.
        fetch("remove_ads", "premium_monthly", "not_in_store");
        assertEquals(List.of("OnSkuDetailsResponse 0"), events);
        events.clear();
        assertEquals("$1.99", proxy.GetProductPrice("remove_ads"));
        // Buying the subscription proves its details were fetched along with the in-app ones.
        buy("premium_monthly");
    }

    @Test
    public void priceOfFetchedInAppProduct() {
        connectAndFetch("coins_small");
        assertEquals("€0.99", proxy.GetProductPrice("coins_small"));
        // 990000 micros is 0.99 of the currency, matching the formatted price.
        assertEquals(990000L, proxy.GetGetProductPriceAmountMicros("coins_small"));
    }

    @Test
    public void purchaseComesBackPendingAsRawJson() throws Exception {
        connectAndFetch("remove_ads");
        JSONObject purchase = buy("remove_ads");
        assertEquals(2, purchase.getInt("purchaseState"));
        assertTrue(purchase.has("purchaseTime"));
        assertNotEquals(purchase.getString("purchaseToken"), buy("remove_ads").getString("purchaseToken"));
    }

    @Test
    public void paidPurchaseIsConsumed() throws Exception {
        // The finally block resets paid, since the static flag would otherwise make later tests'
        // purchases paid.
        setStorePaid(true);
        try {
            connectAndFetch("furniture_pack");
            JSONObject purchase = buy("furniture_pack");
            assertEquals(1, purchase.getInt("purchaseState"));
            String token = purchase.getString("purchaseToken");
            proxy.ConsumePurchase(token);
            assertEquals(List.of("OnPurchaseConsume " + token), events);
            events.clear();
            proxy.QueryPurchases();
            // A consumed purchase is forgotten by the store, so no owned purchase carries its
            // token.
            assertTrue(events.stream().noneMatch(event -> event.contains(token)));
        } finally {
            setStorePaid(false);
        }
    }

    @Test
    public void queryPurchasesReportsOwnedInAppAndSubscription() throws Exception {
        connectAndFetch("remove_ads", "premium_monthly");
        String inApp = buy("remove_ads").toString();
        String subscription = buy("premium_monthly").toString();
        proxy.QueryPurchases();
        assertTrue(events.contains("OnPurchaseUpdate " + inApp));
        assertTrue(events.contains("OnPurchaseUpdate " + subscription));
    }

    @Test
    public void callsAfterEndClientConnectionAnswerServiceDisconnected() {
        connectAndFetch("remove_ads");
        // After ending, buying and querying answer nothing at all, and the fetch answers -1,
        // SERVICE_DISCONNECTED.
        proxy.EndClientConnection();
        proxy.PurchaseProduct("remove_ads");
        proxy.QueryPurchases();
        fetch("remove_ads");
        assertEquals(List.of("OnSkuDetailsResponse -1"), events);
    }

    @Test
    public void fetchBeforeConnectionIsUnavailable() {
        initialize();
        // Without StartClientConnection the fetch answers 3, BILLING_UNAVAILABLE, not the -1 seen
        // after an ended connection.
        fetch("remove_ads");
        assertEquals(List.of("OnSkuDetailsResponse 3"), events);
    }

    @Test
    public void noPriceWithoutOneTimeOfferOrFetch() {
        connectAndFetch("premium_monthly");
        // A subscription has no one-time offer, so it has no price and 0 micros; remove_ads wasn't
        // fetched here, so it gives the same.
        assertNull(proxy.GetProductPrice("premium_monthly"));
        assertEquals(0L, proxy.GetGetProductPriceAmountMicros("premium_monthly"));
        assertNull(proxy.GetProductPrice("remove_ads"));
        assertEquals(0L, proxy.GetGetProductPriceAmountMicros("remove_ads"));
    }

    @Test
    public void unknownOrUnpaidPurchasesLeaveNoCallback() throws Exception {
        connectAndFetch("remove_ads");
        proxy.PurchaseProduct("not_in_store");
        assertEquals(List.of(), events);
        // Consuming a pending purchase fails in the store and reaches the game as no callback.
        proxy.ConsumePurchase(buy("remove_ads").getString("purchaseToken"));
        assertEquals(List.of(), events);
    }
}
