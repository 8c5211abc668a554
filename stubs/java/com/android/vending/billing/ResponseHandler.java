/*
 * Stand-in for Google Play in-app billing (version 1): keeps the observer that BillingService
 * answers.
 */
package com.android.vending.billing;

public class ResponseHandler
{
	static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer)
	{
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer)
	{
		if (sPurchaseObserver == observer)
			sPurchaseObserver = null;
	}
}
