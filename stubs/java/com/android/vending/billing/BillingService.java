/*
 * Stand-in for Google Play in-app billing (version 1). The store is not rebuilt and no purchase is
 * made: billing is supported, a purchase request is answered RESULT_USER_CANCELED (unpaid) unless
 * a test set another answer with setPurchaseResponse, and a restore finds nothing to restore.
 * Every answer reaches the registered observer through its Handler.
 */
package com.android.vending.billing;

import android.content.Context;

public class BillingService
{
	private static Consts.ResponseCode sPurchaseResponse = Consts.ResponseCode.RESULT_USER_CANCELED;

	public class RequestPurchase
	{
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload)
		{
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public class RestoreTransactions
	{
	}

	/** Sets the store's answer to the following purchase requests; only tests call it. */
	public static void setPurchaseResponse(Consts.ResponseCode responseCode)
	{
		sPurchaseResponse = responseCode;
	}

	public void setContext(Context context)
	{
	}

	public void unbind()
	{
	}

	public boolean checkBillingSupported()
	{
		final PurchaseObserver observer = ResponseHandler.sPurchaseObserver;
		return answer(observer, new Runnable()
		{
			public void run()
			{
				observer.onBillingSupported(true);
			}
		});
	}

	public boolean requestPurchase(String productId, String developerPayload)
	{
		final RequestPurchase request = new RequestPurchase(productId, developerPayload);
		final Consts.ResponseCode responseCode = sPurchaseResponse;
		final PurchaseObserver observer = ResponseHandler.sPurchaseObserver;
		return answer(observer, new Runnable()
		{
			public void run()
			{
				observer.onRequestPurchaseResponse(request, responseCode);
				if (responseCode == Consts.ResponseCode.RESULT_OK)
				{
					observer.onPurchaseStateChange(Consts.PurchaseState.PURCHASED, request.mProductId, 1,
							System.currentTimeMillis(), request.mDeveloperPayload);
				}
			}
		});
	}

	public boolean restoreTransactions()
	{
		final RestoreTransactions request = new RestoreTransactions();
		final PurchaseObserver observer = ResponseHandler.sPurchaseObserver;
		return answer(observer, new Runnable()
		{
			public void run()
			{
				observer.onRestoreTransactionsResponse(request, Consts.ResponseCode.RESULT_OK);
			}
		});
	}

	private static boolean answer(PurchaseObserver observer, Runnable answer)
	{
		// Without a registered observer, every request here returns false and posts nothing.
		return observer != null && observer.mHandler.post(answer);
	}
}
