package com.miritix.camera.android.subscribe.iab;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One product's details as in-app billing (v3) answers them: a JSON object with productId, the
 * store-formatted price and, for a subscription, the free trial period (ISO 8601, e.g. "P3D").
 */
public class SkuDetails {

    private static final Pattern TRIAL_PERIOD = Pattern.compile("P(?:(\\d+)W)?(?:(\\d+)D)?");

    private final String sku;
    private final String price;
    private final String freeTrialPeriod;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        price = o.optString("price");
        freeTrialPeriod = o.optString("freeTrialPeriod");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    /**
     * The free trial in days, 0 when the product has none.
     */
    public int getFreeTrialDays() {
        Matcher m = TRIAL_PERIOD.matcher(freeTrialPeriod);
        if (!m.matches()) {
            return 0;
        }
        int weeks = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
        int days = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        return weeks * 7 + days;
    }
}
