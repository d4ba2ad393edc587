/*
 * Stand-in for the Play Store's in-app billing service (what binding the action
 * com.android.vending.billing.InAppBillingService.BIND reaches) and its purchase screen.
 * There is no store here. It answers the details of the app's two subscriptions from its own
 * data below (priced as a euro store account), and it never sells: its purchase screen ends every
 * purchase unpaid (user canceled) and nothing is owned.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingService extends Service {

    private static final int BILLING_OK = 0;
    private static final int BILLING_USER_CANCELED = 1;
    private static final int BILLING_ITEM_UNAVAILABLE = 4;

    // productId, title, price, price_amount_micros, subscriptionPeriod, freeTrialPeriod
    private static final String[][] SUBSCRIPTIONS = {
            {"monthlyvip2599.apluscam", "VIP monthly", "€25.99", "25990000", "P1M", ""},
            {"yearlyvip9588.apluscam", "VIP yearly", "€95.88", "95880000", "P1Y", "P3D"},
    };

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Answers OK for any API version and type; the Play Store returns an error code for
            // versions or types it does not support.
            return BILLING_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
            for (String[] s : SUBSCRIPTIONS) {
                if (asked != null && asked.contains(s[0]) && "subs".equals(type)) {
                    details.add(json("productId", s[0], "type", "subs", "title", s[1], "price", s[2],
                            "price_amount_micros", s[3], "price_currency_code", "EUR",
                            "subscriptionPeriod", s[4], "freeTrialPeriod", s[5]));
                }
            }
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", BILLING_OK);
            reply.putStringArrayList("DETAILS_LIST", details);
            return reply;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle reply = new Bundle();
            if (!isOnSale(sku)) {
                reply.putInt("RESPONSE_CODE", BILLING_ITEM_UNAVAILABLE);
            } else {
                Intent screen = new Intent(InAppBillingService.this, PurchaseActivity.class);
                reply.putInt("RESPONSE_CODE", BILLING_OK);
                reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", BILLING_OK);
            // Always empty, so restoring purchases through this service finds nothing, unlike the
            // Play Store, which lists the account's owned items.
            reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return reply;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static boolean isOnSale(String sku) {
        for (String[] s : SUBSCRIPTIONS) {
            if (s[0].equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private static String json(Object... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return o.toString();
    }

    /**
     * The purchase screen: answers at once that the buyer has canceled.
     */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", BILLING_USER_CANCELED));
            finish();
        }
    }
}
