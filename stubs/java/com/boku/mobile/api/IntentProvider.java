/*
 * Stand-in for Boku's mobile payment SDK: gives the Intent that opens Boku's payment screen. The
 * screen is not rebuilt; its result comes back through onActivityResult as Android delivers it.
 */
package com.boku.mobile.api;

import android.content.Context;
import android.content.Intent;

public class IntentProvider
{
	public static final String ACTION_PAYMENT = "com.boku.mobile.android.PAYMENT";

	public static Intent newIntent(Context context)
	{
		return new Intent(ACTION_PAYMENT);
	}
}
