package com.miritix.camera.android.subscribe.billing;

import com.miritix.camera.android.subscribe.iab.SkuDetails;

import java.util.Map;

/**
 * What PurchaseManager reports. The two subscribe screens hear it in their own words, so every
 * callback of both is here with an empty body and each screen overrides the ones it uses.
 */
public abstract class PurchaseListener {

    public void onSetupFinished(boolean success) {
    }

    public void onShowProgress(boolean show) {
    }

    public void onSkuDetailsLoaded(Map<String, SkuDetails> skuDetails) {
    }

    public void onProductsLoaded(Map<String, SkuDetails> products) {
    }

    public void onPurchaseSuccess(String sku, boolean isVip) {
    }

    public void onPurchaseFailed(boolean canceled) {
    }

    public void onPurchaseFailed(String sku) {
    }

    /**
     * The purchase came back but its data did not match what was asked; a screen without its own
     * answer hears it as a failed purchase.
     */
    public void onVerifyFailed(String sku) {
        onPurchaseFailed(sku);
    }
}
