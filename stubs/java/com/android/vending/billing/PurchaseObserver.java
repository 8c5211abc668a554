/*
 * Stand-in for Google Play in-app billing (version 1): receives the store's answers, which
 * BillingService delivers through the observer's Handler.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver
{
	final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler)
	{
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);
}
