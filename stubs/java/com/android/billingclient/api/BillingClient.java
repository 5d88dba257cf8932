/*
 * Stand-in for Play Billing 3's com.android.billingclient.api.BillingClient. No store is reached:
 * it answers from TestStore, which is empty unless a test fills it, so the account is unpaid.
 * Like the real client it is ready only once setup has finished; callbacks run on the main looper
 * after the call returns. Only one product type is modelled: the type of a query is not checked.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesListener = listener;
    }

    /**
     * The context is ignored, so a null context still builds here, whereas Play Billing's build
     * refuses it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    /** Answers at once with the purchases the account owns. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready)
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(TestStore.purchases));
    }

    /** Answers with the known products whose id is in the query. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        handler.post(() -> {
            if (!ready) {
                listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
                return;
            }
            List<SkuDetails> found = new ArrayList<>();
            for (SkuDetails details : TestStore.products)
                if (params.skus != null && params.skus.contains(details.getSku()))
                    found.add(details);
            listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
        });
    }

    /**
     * Completes with TestStore.nextPurchase when it is for the launched product, which then is
     * owned; otherwise the user is taken to have cancelled.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready)
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        if (params.skuDetails == null)
            return result(BillingResponseCode.DEVELOPER_ERROR);
        Purchase purchase = TestStore.nextPurchase != null
                && TestStore.nextPurchase.getSku().equals(params.skuDetails.getSku()) ? TestStore.nextPurchase : null;
        TestStore.nextPurchase = null;
        handler.post(() -> {
            if (purchase == null) {
                purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            TestStore.purchases.add(purchase);
            purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        handler.post(() -> {
            if (!ready) {
                listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.SERVICE_DISCONNECTED));
                return;
            }
            int code = BillingResponseCode.ITEM_NOT_OWNED;
            for (Purchase purchase : TestStore.purchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
            listener.onAcknowledgePurchaseResponse(result(code));
        });
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        /** Like the real one, refuses a client without a purchases listener or pending purchases. */
        public BillingClient build() {
            if (listener == null)
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchases)
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(listener);
        }
    }
}
