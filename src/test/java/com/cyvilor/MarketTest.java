/*
 * Drives store purchases through the market listener the game registers, and checks what each
 * store's answer sends to the engine. Google Play answers come from BillingService's class-wide
 * purchase response. LG U+ answers come from a BillSocketStandIn that Robolectric returns when the
 * billing service is bound. Those answers arrive asynchronously, so the LG U+ tests poll the log
 * before asserting.
 */
package com.cyvilor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.Consts.ResponseCode;
import com.cyvilor.market.LGUMarket;
import com.lguplus.common.bill.BillSocketStandIn;
import com.lguplus.common.bill.IBillSocket;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MarketTest extends CyvilorTestCase
{
	static void pay(String paycode)
	{
		NativeFuntion.marketListener.OnRequestPayment(paycode);
		// Idling the main looper lets any work the request posted finish before anything is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** J10: the store's answer reaches the engine, and transactions are restored once. */
	@Test
	public void googlePlayPurchase()
	{
		Activity activity = launch();
		ShadowLog.clear();
		BillingService.setPurchaseResponse(ResponseCode.RESULT_USER_CANCELED);
		pay("gold_100");
		assertEngine("nativePuchaseCancel");
		// The first purchase also marks the activity's preferences as initialized.
		assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));

		BillingService.setPurchaseResponse(ResponseCode.RESULT_OK);
		pay("gold_100");
		// The log was cleared after the first purchase, so finding no restoring_transactions line
		// shows transactions were not restored again.
		int restores = 0;
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeFuntion"))
		{
			if(item.msg.endsWith("restoring_transactions")) restores++;
		}
		assertEquals(0, restores);
		ResponseCode[] errors = { ResponseCode.RESULT_ERROR, ResponseCode.RESULT_SERVICE_UNAVAILABLE,
				ResponseCode.RESULT_BILLING_UNAVAILABLE, ResponseCode.RESULT_ITEM_UNAVAILABLE, ResponseCode.RESULT_DEVELOPER_ERROR };
		for(ResponseCode error : errors)
		{
			BillingService.setPurchaseResponse(error);
			pay("gold_100");
		}
		// The response is class-wide, so it is put back to user-cancel.
		BillingService.setPurchaseResponse(ResponseCode.RESULT_USER_CANCELED);
		// Each error maps to its place in the list: RESULT_ERROR to -1, and so on through
		// RESULT_DEVELOPER_ERROR to -5.
		assertEngine("nativePuchaseComplete", "nativePuchaseFail -1", "nativePuchaseFail -2", "nativePuchaseFail -3",
				"nativePuchaseFail -4", "nativePuchaseFail -5");
	}

	static BillSocketStandIn billing(boolean paid)
	{
		BillSocketStandIn billing = new BillSocketStandIn();
		billing.setPaid(paid);
		ComponentName service = new ComponentName("com.lguplus.bill", "com.lguplus.bill.BillService");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
		// The filter on IBillSocket's class name lets an intent with that action resolve to the
		// billing service component.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service,
				new IntentFilter(IBillSocket.class.getName()));
		// as on Android, unbinding does not report a lost connection
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		// Binding that action in the billing package hands back the given BillSocketStandIn as the
		// service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IBillSocket.class.getName()).setPackage("com.lguplus.bill"), service, billing);
		return billing;
	}

	static LGUMarket lguStore()
	{
		LGUMarket activity = Robolectric.buildActivity(LGUMarket.class).setup().get();
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setLine1Number("01012345678");
		return activity;
	}

	/** Pays with the LG U+ billing service and waits for its answer to reach the engine. */
	static void lguPay(String expected) throws InterruptedException
	{
		pay("ITEM0000001");
		// Up to 100 waits of 50 ms, about 5 seconds, for the asynchronous answer to show in the
		// log.
		for(int i = 0; i < 100 && !engine().contains(expected); i++)
		{
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The store asks the engine for the game and platform IDs before the answer arrives.
		assertEngine("nativeGetGameID", "nativeGetPlatformID", expected);
	}

	/** J11: the request packet, and a paid answer. */
	@Test
	public void lguPlusPurchase() throws Exception
	{
		BillSocketStandIn billing = billing(true);
		lguStore();
		// Creating the store activity first asks the engine for the LG U+ app ID.
		assertEquals("nativeGetLGUAppID", engine().get(0));
		ShadowLog.clear();

		lguPay("nativePuchaseComplete");
		assertEquals("EMPIREWAR01", billing.appId);
		// The expected packet is the text's bytes with the first three and the last byte zeroed
		// and byte 3 a space.
		byte[] request = "    010012345678EW01AD01ITEM0000001 ".getBytes();
		request[3] = 0x20;
		request[0] = request[1] = request[2] = request[35] = 0;
		assertArrayEquals(request, billing.request);
	}

	/** J11: unpaid answers cancel; without a mobile network only a toast shows. */
	@Test
	public void lguPlusUnpaidOrOffline() throws Exception
	{
		billing(false);
		LGUMarket activity = lguStore();
		ShadowLog.clear();
		lguPay("nativePuchaseCancel");

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
		// With the mobile network disconnected, paying only shows a toast: no service is bound,
		// and the engine gets no result after the ID queries.
		pay("ITEM0000001");
		assertEquals("3G 네트워크만 연결하세요.", ShadowToast.getTextOfLatestToast());
		assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertEngine("nativeGetGameID", "nativeGetPlatformID");
	}
}
