/*
 * Forwards each Play Billing purchase update, both the result and the purchase list as received,
 * to the static PlayBilling.onPurchasesUpdated; the listener holds no state of its own.
 */
package com.galriria.vpn.data;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Routes Play Billing purchase updates to {@link PlayBilling#onPurchasesUpdated}.
 */
public final class PurchaseUpdateListener implements PurchasesUpdatedListener {
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List list)
    {
        PlayBilling.onPurchasesUpdated(billingResult, list);
    }
}
