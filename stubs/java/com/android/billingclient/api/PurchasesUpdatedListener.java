// Stand-in for the Play Billing Library interface com.android.billingclient.api.PurchasesUpdatedListener:
// the results of purchase flows.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
