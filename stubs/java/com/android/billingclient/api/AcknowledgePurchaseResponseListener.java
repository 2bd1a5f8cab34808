// Stand-in for the Play Billing Library interface com.android.billingclient.api.AcknowledgePurchaseResponseListener:
// the result of an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
