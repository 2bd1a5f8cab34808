// Stand-in for the Play Billing Library class com.android.billingclient.api.BillingClient (not
// served on Maven Central). Nothing is paid: a purchase flow ends USER_CANCELED unless a test has
// approved payment for that product with approvePaymentForTest. Results arrive later on the main
// thread, as the library delivers them. Every queried product is offered at a placeholder price.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    private static final Set<String> paymentApprovedForTest = new HashSet<>();
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final List<Purchase> purchases = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * Test hook, not part of the real library: the next purchase flow for this product is paid.
     */
    public static synchronized void approvePaymentForTest(String productId) {
        paymentApprovedForTest.add(productId);
    }

    private static synchronized boolean takePaymentApproval(String productId) {
        return paymentApprovedForTest.remove(productId);
    }

    /**
     * The context is ignored here, and setup never reaches Google Play, which the library binds to
     * through the context.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        connected = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        if (connected) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                details.add(new ProductDetails(product.productId, "$0.99"));
            }
        }
        int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        main.post(() -> listener.onProductDetailsResponse(new BillingResult(code), details));
    }

    /**
     * The activity is ignored here and no purchase screen shows, while the library shows Google
     * Play's purchase screen over it. Only the first product in the list is bought.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (!takePaymentApproval(productId)) {
            main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return new BillingResult(BillingResponseCode.OK);
        }
        Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), productId, System.currentTimeMillis(),
                UUID.randomUUID().toString());
        purchases.add(purchase);
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Here only tokens from this client's own purchase flows are found, and any other token gives
     * ITEM_NOT_OWNED. The library checks the token with Google Play.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = connected ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
        for (Purchase purchase : purchases) {
            if (connected && purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        int result = code;
        main.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(result)));
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, while the library turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
