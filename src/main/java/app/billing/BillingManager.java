/*
 * Wraps a Google Play Billing client for three subscription products. startConnection opens the
 * connection, and once setup succeeds querySubscriptions fetches product details asynchronously.
 * onProductDetailsResponse stores those details in per-product fields and in productMap, then
 * hands the map to whatever callback requestSubsProductDetail registered. purchaseSubscription
 * launches the billing flow from the stored details, so product details must have loaded first.
 * Purchase results come back through onPurchasesUpdated, which acknowledges new purchases and, on
 * success, marks the user premium and notifies the purchase callback.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callback.ResultCallback;
import app.gameutil.AppPreferences;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;

public class BillingManager {
    private final BillingClient billingClient;
    private final Activity activity;
    /**
     * Becomes true only after a successful setup, and false on a service disconnect or on
     * disconnect().
     */
    private boolean connected = false;
    /**
     * Stays null until the first OK, non-empty details response, and each such response replaces
     * it with a new map keyed by product id.
     */
    private Map<String, ProductDetails> productMap;
    /**
     * Holds the latest registered callback; showPricesToUser also calls it when details arrive, so
     * a caller that registers before loading still receives the map later.
     */
    private ResultCallback<Map<String, ProductDetails>> productsCallback;
    /**
     * Replaced on every purchaseSubscription call, so only the most recent caller is notified, and
     * only after acknowledgement succeeds.
     */
    private ResultCallback<Purchase> purchaseCallback;

    /**
     * Filled by onProductDetailsResponse and read by purchaseSubscription; a field stays null
     * until its product is returned and is only ever overwritten, never cleared.
     */
    private ProductDetails weeklyProduct, monthlyProduct, yearlyProduct;


    public BillingManager(Activity activity) {
        this.activity = activity;
        // Every purchase update goes to onPurchasesUpdated; pending purchases are allowed but are
        // passed over by handlePurchase until their state is PURCHASED.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
    }

    public static String getPriceOfProduct(ProductDetails productDetails) {
        // Takes the formatted price of the first pricing phase of the first offer; null details
        // give the literal "20".
        String price = productDetails != null ? productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() : "20";
        Log.d("BillingManager", "getPriceOfProduct: price:" + price);
        return price;
    }

    private void handlePurchase(Purchase purchase) {

        if (purchase == null) {
            Log.d("BillingManager", "handlePurchase: purchase is null");
            return;
        }

        Log.d("BillingManager", "handlePurchase: " + purchase.toString());
        // Only purchased, not yet acknowledged items are processed, so already acknowledged
        // purchases never set the premium flag or fire the callback again.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> onPurchaseAcknowledged(purchase, billingResult));
            }
        }

    }

    /**
     * On OK, marks the user premium, passes only the first product id of the purchase to
     * verifyProductId, then notifies the callback; any other response code changes nothing.
     */
    private void onPurchaseAcknowledged(final Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            AppPreferences.getInstance().setPremiumUser(true);

            String productId = purchase.getProducts().get(0);
            verifyProductId(productId);
            if (this.purchaseCallback != null) this.purchaseCallback.onResult(purchase);
        }
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The purchase list may be null even when the response is OK, so both conditions are
        // checked before iterating.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            result.getResponseCode();
        }
    }

    private void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList) {
        // On an error or an empty list, productMap and the product fields keep whatever they held
        // before.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
            productMap = new HashMap<>();
            for (ProductDetails productDetails : productDetailsList) {
                // Ids other than the three subscription ids are not stored.
                switch (productDetails.getProductId()) {
                    case "premium_yearly":
                        yearlyProduct = productDetails;
                        productMap.put("premium_yearly", yearlyProduct);
                        break;
                    case "premium_monthly":
                        monthlyProduct = productDetails;
                        productMap.put("premium_monthly", monthlyProduct);
                        break;
                    case "premium_1_week":
                        weeklyProduct = productDetails;
                        productMap.put("premium_1_week", weeklyProduct);
                        break;

                }
            }

            // Pushes the new map to the registered callback, if there is one.
            showPricesToUser();
        }
    }

    public void disconnect() {
        if (billingClient != null && connected) {
            billingClient.endConnection();
            connected = false;
        }
    }

    /**
     * Calls cb at once when details are already loaded; otherwise only logs, and cb is called
     * later by showPricesToUser once the details response arrives.
     */
    public void requestSubsProductDetail(ResultCallback<Map<String, ProductDetails>> cb) {
        this.productsCallback = cb;

        if (this.productMap != null && this.productMap.size() > 0) {
            productsCallback.onResult(this.productMap);
        } else
            Log.d("BillingManager", "getSubsProductDetail: error::productMap:" + (this.productMap == null ? "null" : "not null") + " size:" + (this.productMap == null ? 0 : this.productMap.size()));
    }

    public void purchaseSubscription(String productId, ResultCallback<Purchase> callback) {
        this.purchaseCallback = callback;

        ProductDetails productDetails = null;
        // An unknown id leaves productDetails null, as does a known id whose details have not
        // loaded yet; for example "premium_monthly" before the query completes only logs.
        switch (productId) {
            case "premium_yearly":
                productDetails = yearlyProduct;
                break;
            case "premium_monthly":
                productDetails = monthlyProduct;
                break;
            case "premium_1_week":
                productDetails = weeklyProduct;
                break;

        }

        if (productDetails != null) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                    .build());

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();


            // The outcome is not returned here; it arrives asynchronously in onPurchasesUpdated.
            billingClient.launchBillingFlow(activity, billingFlowParams);
        } else {
            Log.d("BillingManager", "purchaseSubscription: product detail is null regarding product id:" + productId);
        }
    }

    public void querySubscriptions() {
        // All three products are requested as subscriptions ("subs") in a single query.
        List<QueryProductDetailsParams.Product> productList = Arrays.asList(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("premium_yearly")
                        .setProductType("subs")
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("premium_monthly")
                        .setProductType("subs")
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("premium_1_week")
                        .setProductType("subs")
                        .build()
        );

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // Needs a ready connection; startConnection calls this only after setup succeeds.
        billingClient.queryProductDetailsAsync(params, this::onProductDetailsResponse);
    }

    public void showPricesToUser() {
        if (this.productMap != null && this.productMap.size() > 0) {
            if (productsCallback != null) productsCallback.onResult(this.productMap);
        } else
            Log.d("BillingManager", "showPricesToUser: error::productMap:" + (this.productMap == null ? "null" : "not null") + " size:" + (this.productMap == null ? 0 : this.productMap.size()));
    }

    public void startConnection() {
        // connected is set only inside onBillingSetupFinished, so a call made while a setup is
        // still pending is not skipped.
        if (connected) return;

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("BillingManager", "onBillingSetupFinished: ");
                // A failed setup leaves connected false, so a later startConnection retries; no
                // product query is made.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    querySubscriptions();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("BillingManager", "onBillingServiceDisconnected: ");
                // Clearing the flag lets startConnection reconnect; product data already loaded is
                // kept.
                connected = false;
            }
        });
    }

    // Only matches the known product ids; no further action is taken.
    private void verifyProductId(final String productId) {
        switch (productId) {
            case "premium_yearly":
                break;
            case "premium_monthly":
                break;
            case "premium_1_week":
                break;

        }
    }

}
