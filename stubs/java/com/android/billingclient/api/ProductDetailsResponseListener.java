// Stand-in for the Play Billing Library interface com.android.billingclient.api.ProductDetailsResponseListener:
// the result of a product details query.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
