// Stand-in for Google Play Billing's PurchasesUpdatedListener: the outcome of a launched purchase (purchases is null on a refusal).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
