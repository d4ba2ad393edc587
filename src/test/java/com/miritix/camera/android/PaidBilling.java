/*
 * Builds a billing service for the tests out of one that Robolectric sets up from
 * InAppBillingService. Support and SKU queries pass through unchanged, but buy intents are
 * rewritten to open PurchaseActivity, and purchase queries report whatever that activity has
 * recorded. The static owned map links the two: the constructor empties it, PurchaseActivity adds
 * a JSON purchase record keyed by SKU, and getPurchases reads it back. A test therefore creates
 * PaidBilling, asks for a buy intent, lets the activity run, and only then sees the SKU as owned.
 */
package com.miritix.camera.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.miritix.camera.android.application.CameraApp;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Billing set to paid, for the tests alone: the billing stand-in's answers, but its purchase screen
 * grants the subscription (bought, renewing), and billing reports it owned from then on.
 */
public class PaidBilling extends IInAppBillingService.Stub {

    /**
     * Static because PurchaseActivity is created by the framework and has no reference to the
     * service. Insertion order keeps the key and value lists built later in matching order.
     */
    private static final Map<String, String> owned = new LinkedHashMap<>();
    /**
     * Each PaidBilling binds its own Robolectric-created service and turns the binder into an
     * interface to delegate to.
     */
    private final IInAppBillingService unpaid = IInAppBillingService.Stub.asInterface(
            Robolectric.setupService(InAppBillingService.class).onBind(null));

    /** Nothing owned yet. */
    PaidBilling() {
        // Clearing a static field here means a second PaidBilling wipes purchases recorded through
        // the first.
        owned.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
        return unpaid.isBillingSupported(apiVersion, packageName, type);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException {
        return unpaid.getSkuDetails(apiVersion, packageName, type, skus);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload)
            throws RemoteException {
        Bundle reply = unpaid.getBuyIntent(apiVersion, packageName, sku, type, payload);
        // The intent is replaced only when the delegate supplied one, so error replies without
        // BUY_INTENT come back untouched.
        if (reply.containsKey("BUY_INTENT")) {
            Intent screen = new Intent(CameraApp.getApplication(), PurchaseActivity.class)
                    .putExtra("sku", sku).putExtra("payload", payload).putExtra("package", packageName);
            // Request code 0 with FLAG_CANCEL_CURRENT makes each call replace the earlier pending
            // intent, so the latest sku, payload and package extras are the ones delivered.
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(CameraApp.getApplication(), 0, screen,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) throws RemoteException {
        Bundle reply = unpaid.getPurchases(apiVersion, packageName, type, token);
        // The delegate's lists are overwritten from the same map, so index i of the items matches
        // index i of the data. An empty map gives empty lists rather than missing keys.
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        return reply;
    }

    /** The purchase screen: answers at once that the subscription is bought, and owned from now on. */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String sku = getIntent().getStringExtra("sku");
            Map<String, Object> purchase = new LinkedHashMap<>();
            // The millisecond suffix keeps order ids apart between purchases made at different
            // moments.
            purchase.put("orderId", "GPA.0000-" + System.currentTimeMillis());
            purchase.put("packageName", getIntent().getStringExtra("package"));
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", getIntent().getStringExtra("payload"));
            purchase.put("purchaseToken", "token-" + sku);
            purchase.put("autoRenewing", true);
            // put replaces an earlier record for the same sku, so buying twice still leaves one
            // owned entry.
            owned.put(sku, new JSONObject(purchase).toString());
            // The result carries response code 0, the same JSON that getPurchases will report, and
            // an empty signature.
            setResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", owned.get(sku)).putExtra("INAPP_DATA_SIGNATURE", ""));
            // Finishing inside onCreate returns the result to the caller with no screen
            // interaction.
            finish();
        }
    }
}
