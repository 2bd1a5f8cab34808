// Stand-in for the Play Billing Library interface
// com.android.billingclient.api.BillingClientStateListener: the state of the billing connection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
