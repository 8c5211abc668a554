/*
 * Stand-in for Google Play in-app billing (version 1): the answer codes and purchase states the
 * store reports. Billing services are not rebuilt.
 */
package com.android.vending.billing;

public class Consts
{
	public enum ResponseCode
	{
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR
	}

	public enum PurchaseState
	{
		PURCHASED,
		CANCELED,
		REFUNDED
	}
}
