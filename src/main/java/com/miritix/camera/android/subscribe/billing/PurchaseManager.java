/*
 * Drives one billing session through shared mutable state. connection marks a bind in progress or
 * held, and service is non-null only while billing is usable. pendingSku and pendingPayload
 * describe the single purchase awaiting its activity result. Calls must follow the order setup,
 * then the asynchronous onConnected, then purchase, then the host forwarding onActivityResult to
 * handleActivityResult, then release. Purchase outcomes go to the listener as paired failure
 * callbacks, a verify failure, or a success after FeatureToggle is updated.
 */
package com.miritix.camera.android.subscribe.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.subscribe.helper.SubscribeHelper;
import com.miritix.camera.android.subscribe.iab.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The subscribe screens' way to Google Play in-app billing (v3). Setup binds the billing service,
 * reads what is owned (which sets FeatureToggle) and loads the details of SubscribeHelper's SKUs.
 * A purchase starts billing's buy intent for a result; the host activity forwards that result to
 * handleActivityResult, where a purchase that went through makes the user VIP. The two screens
 * name the calls in their own words: setup/init, destroy/release, purchase/launchPurchase.
 */
public class PurchaseManager {

    private static final String TAG = "PurchaseManager";

    /**
     * handleActivityResult claims only results carrying this request code, so a host may forward
     * every result without filtering them itself.
     */
    public static final int REQUEST_CODE_PURCHASE = 10001;

    private static final int API_VERSION = 3;
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * Setting the package keeps the bind intent explicit, so only the Play Store's billing service
     * can answer it.
     */
    private static final String BILLING_PACKAGE = "com.android.vending";

    private final Context context;
    private final Activity activity;
    private final PurchaseListener listener;
    /**
     * Sent as the item type on every billing call: support check, owned purchases, SKU details and
     * buy intent.
     */
    private final String itemType;

    private ServiceConnection connection;
    private IInAppBillingService service;
    private String pendingSku;
    /**
     * Set together with pendingSku when a buy intent launches, and compared later with the
     * purchase's developerPayload.
     */
    private String pendingPayload;

    /**
     * @param productType 0 for subscriptions, anything else for one-time products
     */
    public PurchaseManager(Activity activity, PurchaseListener listener, int productType) {
        // An activity is also a Context, so the same object serves both bindService and
        // startIntentSenderForResult.
        this(activity, activity, listener, productType);
    }

    private PurchaseManager(Context context, Activity activity, PurchaseListener listener, int productType) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.itemType = productType == 0 ? "subs" : "inapp";
    }

    /**
     * At app start: sets FeatureToggle from the subscriptions billing reports owned, then lets
     * billing go.
     */
    public static void restorePurchases(Context context) {
        // With no activity and no listener, onConnected reads owned purchases, updates
        // FeatureToggle, then releases at once. purchase() would return false on this instance.
        new PurchaseManager(context.getApplicationContext(), null, null, 0).setup();
    }

    public void setup() {
        // A second setup while a bind is pending or held does nothing; release must run first to
        // allow a rebind.
        if (connection != null) {
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Guards against a connection that release has since discarded: its late callback
                // finds connection changed or null and is dropped.
                if (connection == this) {
                    onConnected(IInAppBillingService.Stub.asInterface(binder));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With service null, purchase returns false until a new setup connects.
                service = null;
            }
        };
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(BILLING_PACKAGE);
        boolean bound = false;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            LogUtils.debug(TAG, "billing bind refused: " + e);
        }
        // release clears connection so setup can be tried again; the listener still hears false.
        if (!bound) {
            release();
            if (listener != null) {
                listener.onSetupFinished(false);
            }
        }
    }

    public void init() {
        setup();
    }

    private void onConnected(IInAppBillingService billing) {
        service = billing;
        boolean supported = false;
        try {
            // Owned purchases are read only when this item type is supported; a RemoteException
            // from either call counts as unsupported.
            supported = billing != null
                    && billing.isBillingSupported(API_VERSION, context.getPackageName(), itemType) == RESPONSE_OK;
            if (supported) {
                loadOwned();
            }
        } catch (RemoteException e) {
            supported = false;
        }
        // A listener-less instance (restorePurchases) stops here, after loadOwned has already set
        // FeatureToggle.
        if (listener == null) {
            release();
            return;
        }
        listener.onSetupFinished(supported);
        if (!supported) {
            // The binding stays held, but clearing service makes purchase refuse until release and
            // a new setup.
            service = null;
            return;
        }
        // Details are queried once and the same map goes to both callbacks; an empty map means the
        // query failed or returned nothing.
        Map<String, SkuDetails> details = loadDetails();
        listener.onSkuDetailsLoaded(details);
        listener.onProductsLoaded(details);
    }

    private void loadOwned() throws RemoteException {
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, null);
        // An error answer returns before the toggles, so the previous VIP state stays unchanged.
        if (owned == null || owned.getInt("RESPONSE_CODE") != RESPONSE_OK) {
            return;
        }
        String active = null;
        List<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if (purchases != null) {
            for (String json : purchases) {
                try {
                    // The last entry in state 0 wins: for entries [A in state 0, B in state 1],
                    // active is A and the user becomes VIP; an empty list sets VIP off.
                    if (new JSONObject(json).optInt("purchaseState") == 0) {
                        active = json;
                    }
                } catch (JSONException e) {
                    LogUtils.debug(TAG, "bad purchase data");
                }
            }
        }
        PriceFormatter.setPurchase(active);
        FeatureToggle.setVip(active != null);
    }

    private Map<String, SkuDetails> loadDetails() {
        Map<String, SkuDetails> details = new HashMap<>();
        // Monthly and yearly SKUs go into one query, so both plan lengths come back in a single
        // map keyed by SKU.
        ArrayList<String> skus = new ArrayList<>(SubscribeHelper.getInstance().getMonthSubscribe());
        skus.addAll(SubscribeHelper.getInstance().getYearSubscribe());
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        try {
            Bundle reply = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
            List<String> list = reply == null ? null : reply.getStringArrayList("DETAILS_LIST");
            if (list != null && reply.getInt("RESPONSE_CODE") == RESPONSE_OK) {
                for (String json : list) {
                    SkuDetails sku = new SkuDetails(json);
                    details.put(sku.getSku(), sku);
                }
            }
        } catch (RemoteException | JSONException e) {
            LogUtils.debug(TAG, "sku details failed: " + e);
        }
        return details;
    }

    /**
     * Starts the purchase of sku; false when billing is not ready to sell.
     */
    public boolean purchase(String sku) {
        if (service == null || activity == null) {
            return false;
        }
        try {
            // A random payload per purchase lets matchesRequest tie the returned purchase to this
            // exact request.
            String payload = UUID.randomUUID().toString();
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, payload);
            PendingIntent buyIntent = buy == null ? null : (PendingIntent) buy.getParcelable("BUY_INTENT");
            if (buyIntent == null || buy.getInt("RESPONSE_CODE") != RESPONSE_OK) {
                // The failure was already reported through both onPurchaseFailed overloads, so the
                // method returns true; false is kept for when nothing reached the listener.
                notifyFailed(sku, false);
                return true;
            }
            pendingSku = sku;
            pendingPayload = payload;
            listener.onShowProgress(true);
            // Flags and extra flags are all 0, and the empty Intent adds nothing to the sender's
            // intent.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE_PURCHASE, new Intent(), 0, 0, 0);
            return true;
        } catch (RemoteException | IntentSender.SendIntentException e) {
            LogUtils.debug(TAG, "purchase not started: " + e);
            pendingSku = null;
            // The progress shown just above is hidden again because no activity result will
            // arrive.
            listener.onShowProgress(false);
            return false;
        }
    }

    public boolean launchPurchase(String sku) {
        return purchase(sku);
    }

    /**
     * Takes billing's answer to a purchase started here; false for any other result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PURCHASE || pendingSku == null) {
            return false;
        }
        String sku = pendingSku;
        // Cleared before any callback, so a second delivery of the same result returns false.
        pendingSku = null;
        listener.onShowProgress(false);
        // A missing RESPONSE_CODE counts as OK, but null data gives -1, a failure. For example,
        // RESULT_CANCELED with null data reports canceled=true.
        int response = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
        if (resultCode != Activity.RESULT_OK || response != RESPONSE_OK) {
            // Canceled is true when either the activity was canceled or billing's code is
            // user-canceled; any other failure reports false.
            notifyFailed(sku, resultCode == Activity.RESULT_CANCELED || response == RESPONSE_USER_CANCELED);
            return true;
        }
        String purchase = data.getStringExtra("INAPP_PURCHASE_DATA");
        if (!matchesRequest(purchase, sku)) {
            listener.onVerifyFailed(sku);
            return true;
        }
        PriceFormatter.setPurchase(purchase);
        // Success goes through FeatureToggle.onPurchaseSuccess, and the listener receives whatever
        // isVip() reports afterwards, not a fixed true.
        FeatureToggle.onPurchaseSuccess();
        listener.onPurchaseSuccess(sku, FeatureToggle.isVip());
        return true;
    }

    /**
     * The purchase data must be a completed purchase of the SKU asked for, carrying the payload
     * this purchase sent.
     */
    private boolean matchesRequest(String purchase, String sku) {
        if (purchase == null) {
            return false;
        }
        try {
            JSONObject o = new JSONObject(purchase);
            // pendingPayload is non-null here, because handleActivityResult only gets this far
            // while pendingSku is set, and both are assigned together in purchase.
            return sku.equals(o.optString("productId"))
                    && pendingPayload.equals(o.optString("developerPayload"))
                    && o.optInt("purchaseState", -1) == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    private void notifyFailed(String sku, boolean canceled) {
        // Both overloads fire, so each screen hears the failure in the form it overrides.
        listener.onPurchaseFailed(canceled);
        listener.onPurchaseFailed(sku);
    }

    /**
     * Safe to call repeatedly. Clearing pendingSku means a purchase result that arrives afterwards
     * is not claimed.
     */
    public void release() {
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
                // never bound
            }
        }
        connection = null;
        service = null;
        pendingSku = null;
    }

    public void destroy() {
        release();
    }
}
