/*
 * Test-only hook of the Play Billing stand-in (not part of the real library): the store account
 * the BillingClient stand-in answers from. The app, the start launcher and no setting ever fill
 * it, so the app always runs unpaid; only a test's own code may put products or a purchase here.
 * Build entries from Play-style JSON, e.g. new SkuDetails("{\"productId\":\"sub_1week\",
 * \"title\":\"1 Week\",\"price\":\"$1\"}") and new Purchase("{\"productId\":\"sub_1week\",
 * \"purchaseState\":0,\"acknowledged\":false,\"purchaseToken\":\"t1\"}", "").
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class TestStore {
    /** Products the store knows; querySkuDetailsAsync answers those asked for. */
    public static final List<SkuDetails> products = new ArrayList<>();
    /** Purchases the account owns; queryPurchases returns them. */
    public static final List<Purchase> purchases = new ArrayList<>();
    /** The purchase the next billing flow completes with (then owned); null: the user cancels. */
    public static Purchase nextPurchase;

    private TestStore() {
    }

    public static void reset() {
        products.clear();
        purchases.clear();
        nextPurchase = null;
    }
}
