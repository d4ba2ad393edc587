package com.miritix.camera.android.subscribe.helper;

import java.util.Collections;
import java.util.List;

/**
 * The subscriptions on sale: the monthly and the yearly SKU lists the subscribe screens price and
 * PurchaseManager asks billing about.
 */
public class SubscribeHelper {

    private static final String MONTHLY_SKU = "monthlyvip2599.apluscam";
    private static final String YEARLY_SKU = "yearlyvip9588.apluscam";

    private static final SubscribeHelper INSTANCE = new SubscribeHelper();

    private final List<String> monthSubscribe = Collections.singletonList(MONTHLY_SKU);
    private final List<String> yearSubscribe = Collections.singletonList(YEARLY_SKU);

    private SubscribeHelper() {
    }

    public static SubscribeHelper getInstance() {
        return INSTANCE;
    }

    public List<String> getMonthSubscribe() {
        return monthSubscribe;
    }

    public List<String> getYearSubscribe() {
        return yearSubscribe;
    }
}
