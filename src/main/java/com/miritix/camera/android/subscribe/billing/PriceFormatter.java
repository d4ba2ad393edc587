package com.miritix.camera.android.subscribe.billing;

import android.text.TextUtils;

import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.subscribe.helper.SubscribeHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prices and the owned subscription as the subscribe screens and their analytics show them.
 * PurchaseManager hands in the owned purchase (billing's purchase JSON) at setup and after a
 * purchase.
 */
public class PriceFormatter {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_MONTH = 1;
    public static final int TYPE_YEAR = 12;

    private static final Pattern NUMBER = Pattern.compile("\\d(?:[\\d.,\\s]*\\d)?");

    private static String purchasedSku;
    private static boolean autoRenewing;

    static void setPurchase(String purchaseJson) {
        purchasedSku = null;
        autoRenewing = false;
        if (purchaseJson == null) {
            return;
        }
        try {
            JSONObject o = new JSONObject(purchaseJson);
            purchasedSku = o.optString("productId", null);
            autoRenewing = o.optBoolean("autoRenewing", false);
        } catch (JSONException ignored) {
        }
    }

    public static boolean isSubscribed() {
        return FeatureToggle.isVip();
    }

    /**
     * 0: subscribed and renewing; 1: subscribed but not renewing, so it runs out and an extension
     * is offered; -1: not subscribed.
     */
    public static int getSubscribeState() {
        if (!FeatureToggle.isVip()) {
            return -1;
        }
        return purchasedSku != null && !autoRenewing ? 1 : 0;
    }

    public static String getPurchasedSku() {
        return purchasedSku;
    }

    public static String getPurchasedEventLabel() {
        return getEventLabel(getSkuType(purchasedSku));
    }

    public static Map<String, Object> getEventParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("sku", getPurchasedSku());
        params.put("type", getPurchasedEventLabel());
        return params;
    }

    /**
     * The plan length of a SKU in months: TYPE_MONTH, TYPE_YEAR or TYPE_UNKNOWN.
     */
    public static int getSkuType(String sku) {
        if (SubscribeHelper.getInstance().getMonthSubscribe().contains(sku)) {
            return TYPE_MONTH;
        }
        if (SubscribeHelper.getInstance().getYearSubscribe().contains(sku)) {
            return TYPE_YEAR;
        }
        return TYPE_UNKNOWN;
    }

    public static String getEventLabel(int skuType) {
        switch (skuType) {
            case TYPE_MONTH:
                return "month";
            case TYPE_YEAR:
                return "year";
            default:
                return "none";
        }
    }

    /**
     * A store-formatted price times factor, in the same form: "€95.88" by 1/12 gives "€7.99",
     * "95,88 €" gives "7,99 €". The decimal mark is the last '.' or ',' followed by one or two
     * digits; other marks group thousands. Text without a number comes back unchanged.
     */
    public static String multiplyPrice(String price, float factor) {
        if (TextUtils.isEmpty(price)) {
            return price;
        }
        Matcher m = NUMBER.matcher(price);
        if (!m.find()) {
            return price;
        }
        String digits = m.group().replaceAll("\\s", "");
        int mark = Math.max(digits.lastIndexOf('.'), digits.lastIndexOf(','));
        int decimals = mark >= 0 && digits.length() - mark - 1 <= 2 ? digits.length() - mark - 1 : 0;
        String plain = decimals > 0
                ? digits.substring(0, mark).replaceAll("[.,]", "") + "." + digits.substring(mark + 1)
                : digits.replaceAll("[.,]", "");
        BigDecimal value = new BigDecimal(plain).multiply(new BigDecimal(Float.toString(factor)))
                .setScale(decimals, RoundingMode.HALF_UP);
        String formatted = value.toPlainString();
        if (decimals > 0) {
            formatted = formatted.replace('.', digits.charAt(mark));
        }
        return price.substring(0, m.start()) + formatted + price.substring(m.end());
    }
}
