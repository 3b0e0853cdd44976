package com.cyvitix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyvitix.billinglibrary.BillingClientProxy;
import com.cyvitix.billinglibrary.IBillingCallback;
import com.cyvitix.billinglibrary.PurchaseData;
import com.cyvitix.cloudsave.CloudSaveProxy;
import com.cyvitix.cloudsave.ICloudSaveCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Plays the game's part, which Unity takes on a device: goes once through each job of the plug-in
 * under Robolectric, against the stand-ins in stubs/, and prints every callback with its
 * arguments. Run it by name: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Written by OnPurchaseUpdate, which fires both for a new purchase and for each owned purchase
     * during QueryPurchases, so it holds only the latest such JSON.
     */
    private String lastPurchase;

    private static void step(String call) {
        System.out.println("> " + call);
    }

    /**
     * Runs every task already queued on the main looper; without it the cloud-save callbacks would
     * not print under the step that caused them.
     */
    private static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BillingClientProxy billing = new BillingClientProxy();
        billing.Initialize(activity, new IBillingCallback() {
            public void OnClientConnected() { System.out.println("  OnClientConnected()"); }
            public void OnClientDisconnected(int response) { System.out.println("  OnClientDisconnected(" + response + ")"); }
            public void OnPurchaseUpdate(String rawJson) {
                lastPurchase = rawJson;
                System.out.println("  OnPurchaseUpdate(" + rawJson + ")");
            }
            public void OnPurchaseConsume(String purchaseToken) { System.out.println("  OnPurchaseConsume(" + purchaseToken + ")"); }
            public void OnPurchaseCanceled(String rawJson) { System.out.println("  OnPurchaseCanceled(" + rawJson + ")"); }
            public void OnPurchaseError(String rawJson) { System.out.println("  OnPurchaseError(" + rawJson + ")"); }
            public void OnSkuDetailsResponse(int response) { System.out.println("  OnSkuDetailsResponse(" + response + ")"); }
        });
        step("StartClientConnection()");
        billing.StartClientConnection();

        // The ids the game knows: those in the store's product file, and one the store doesn't list.
        Properties products = new Properties();
        try (Reader reader = new FileReader(System.getProperty("store.products", "stubs/store-products.properties"),
                StandardCharsets.UTF_8)) {
            products.load(reader);
        }
        // The TreeSet sorts the ids, since Properties has no order, so the list and the product
        // bought are the same on each run; not_in_store always stays last.
        List<String> ids = new ArrayList<>(new TreeSet<>(products.stringPropertyNames()));
        ids.add("not_in_store");
        PurchaseData[] purchaseDatas = new PurchaseData[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            purchaseDatas[i] = new PurchaseData();
            purchaseDatas[i].ProductName = ids.get(i);
        }
        step("GetAvailableProducts(" + ids + ")");
        billing.GetAvailableProducts(purchaseDatas);

        String toBuy = null;
        for (String id : ids) {
            String price = billing.GetProductPrice(id);
            step("GetProductPrice(" + id + ") = " + price
                    + ", GetGetProductPriceAmountMicros(" + id + ") = " + billing.GetGetProductPriceAmountMicros(id));
            // The first sorted id with a price is bought; subscriptions and not_in_store answer
            // null, so this picks an in-app product, and the run needs at least one listed in the
            // file.
            if (toBuy == null && price != null) {
                toBuy = id;
            }
        }

        step("PurchaseProduct(" + toBuy + ")");
        billing.PurchaseProduct(toBuy);
        // Read before QueryPurchases, whose OnPurchaseUpdate calls overwrite lastPurchase with
        // whichever owned purchase comes last.
        String token = new JSONObject(lastPurchase).getString("purchaseToken");
        step("QueryPurchases()");
        billing.QueryPurchases();
        step("ConsumePurchase(" + token + "): the store answers unpaid, so the purchase is pending and no callback comes");
        billing.ConsumePurchase(token);
        step("EndClientConnection()");
        billing.EndClientConnection();

        CloudSaveProxy cloudSave = new CloudSaveProxy();
        step("Initialize(activity, callback)");
        cloudSave.Initialize(activity, new ICloudSaveCallback() {
            public void OnServiceAvailable() { System.out.println("  OnServiceAvailable()"); }
            public void OnServiceUnavailable() { System.out.println("  OnServiceUnavailable()"); }
            public void OnSaveComplete(boolean success) { System.out.println("  OnSaveComplete(" + success + ")"); }
            public void OnLoadComplete(boolean success, String data) {
                System.out.println("  OnLoadComplete(" + success + ", " + data + ")");
            }
        });
        // Delivers the sign-in result, OnServiceAvailable or OnServiceUnavailable, before the
        // upload step prints.
        idleMainLooper();
        String save = "{\"house\":\"Villa\",\"rooms\":[\"kitchen\",\"bedroom\"],\"coins\":250}";
        step("UploadSave(" + save + ")");
        cloudSave.UploadSave(save);
        idleMainLooper();
        step("DownloadSave()");
        cloudSave.DownloadSave();
        // Without this last idle the test would end before OnLoadComplete prints.
        idleMainLooper();
    }
}
