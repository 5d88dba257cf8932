/*
 * Stand-in for Play Billing 3's com.android.billingclient.api.Purchase: a purchase read from its
 * JSON (productId, purchaseState, acknowledged, purchaseToken). purchaseState uses Play's JSON
 * codes (0 purchased, 4 pending; 1 and 2 are read as the PurchaseState constants); acknowledged
 * defaults to false.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;
    /** Set by BillingClient.acknowledgePurchase. */
    boolean acknowledged;

    /**
     * The signature argument is ignored, whereas the library's Purchase keeps it for
     * getSignature().
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        sku = json.optString("productId");
        int state = json.optInt("purchaseState", 0);
        purchaseState = state == 0 || state == 1 ? PurchaseState.PURCHASED
                : state == 2 || state == 4 ? PurchaseState.PENDING : PurchaseState.UNSPECIFIED_STATE;
        acknowledged = json.optBoolean("acknowledged", false);
        purchaseToken = json.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    /**
     * The library's PurchasesResult also offers getBillingResult(), which this stub leaves out.
     */
    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
