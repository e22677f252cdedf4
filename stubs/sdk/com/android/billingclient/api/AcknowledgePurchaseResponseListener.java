package com.android.billingclient.api;

/** Stand-in for Play Billing's acknowledge listener (see BillingClient). */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
