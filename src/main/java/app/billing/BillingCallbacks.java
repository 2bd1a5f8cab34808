/*
 * Declares billing operations: fetching subscription product details through a callback, checking
 * a product id, and starting a purchase.
 */
package app.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.Map;

import app.callback.ResultCallback;

public interface BillingCallbacks {
    void requestSubsProductDetail(ResultCallback<Map<String, ProductDetails>> cb);
    void verifyProductId(final String productId);
    void purchase(String productId);
}
