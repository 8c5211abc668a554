/*
 * Checks the Boku and KSPay payment paths, from the engine's call to the result the engine
 * receives. Requests become started activities with their extras. Answers, whether activity
 * results or the KSPay page's script call or back press, are queued and delivered at the next
 * frame in arrival order. SKTStore runs the same checks on the SKT store's activity base.
 */
package com.cyvilor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.boku.mobile.api.IntentProvider;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class PaymentTest extends CyvilorTestCase
{
	/** The SKT store's build joins CyvilorSystem to its activity as the other stores do. */
	public static class SKTStore extends CyvilorSKTActivity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			// super.onCreate runs first, so the activity exists before CyvilorSystem attaches to
			// it and starts the game.
			super.onCreate(savedInstanceState);
			CyvilorSystem.onCreate(this);
			CyvilorSystem.onGameInit();
		}
	}

	/** J7: empty fields are left out; code "0" gives 1 to the engine, any other code 0. */
	static void bokuPay(Activity activity)
	{
		// Returns true and starts the payment screen for a result with request code 9002.
		assertTrue(system().BokuPay("mid", "key", "svc", "shop", "desc", "", "KRW", "1000", "", false));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9002, started.requestCode);
		assertEquals(IntentProvider.ACTION_PAYMENT, started.intent.getAction());
		assertEquals("KRW", started.intent.getStringExtra("com.boku.mobile.android.currency"));
		// The two empty arguments leave their extras out rather than sending empty strings.
		assertFalse(started.intent.hasExtra("com.boku.mobile.android.row-ref"));
		assertFalse(started.intent.hasExtra("com.boku.mobile.android.test-msisdn"));

		for(String code : new String[] { "0", "3" })
		{
			// Two results arrive before any frame: code 0 is queued as 1, and code 3 as 0.
			shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
					new Intent().putExtra("com.boku.mobile.android.result-code", code));
		}
		// Clearing first leaves only the frame's own calls to check.
		ShadowLog.clear();
		frame();
		assertEngine("nativeBoKuResult 1", "nativeBoKuResult 0", "nativeRender");
	}

	@Test
	public void bokuPayment()
	{
		bokuPay(launch());
	}

	/** J12: lifecycle, keys and Boku on the SKT store's activity base. */
	@Test
	public void sktActivityBase()
	{
		ActivityController<SKTStore> controller = Robolectric.buildActivity(SKTStore.class).setup();
		assertEquals("audio device started", ShadowLog.getLogsForTag("FMOD").get(0).msg);
		controller.pause();
		assertTrue(CyvilorSystem.bForceReturn);
		controller.resume();
		ShadowLog.clear();
		// Focus loss pauses engine audio at once, while the back key waits for the next frame.
		controller.windowFocusChanged(false);
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame();
		assertEngine("nativePauseAudio", "nativeHandleEvent 2 -22 0 0 0", "nativeRender");
		bokuPay(controller.get());
		ShadowLog.clear();
		controller.pause().stop().destroy();
		assertEquals("audio device stopped", ShadowLog.getLogsForTag("FMOD").get(0).msg);
		assertEngine("nativeDone");
	}

	static Intent startedKSPayWeb()
	{
		Intent intent = shadowOf(CyvilorSystem.GetActivity()).getNextStartedActivity();
		assertEquals(KSPayWeb.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** J8: pay ways 0/1/2 open KSPayWeb with their method strings, and the page's result reaches the engine. */
	@Test
	public void ksPay() throws Exception
	{
		launch();
		TelephonyManager telephony = (TelephonyManager) CyvilorSystem.GetActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// The line number becomes the sndMobile extra.
		shadowOf(telephony).setLine1Number("01012345678");
		// The store names set here become sndStoreName and sndStoreNameEng on each request.
		system().SetStoreInfo("가게", "Shop", "http://shop.example/");
		// Pay ways 0, 1 and 2 select these method strings, in this order.
		String[] methods = { "1000000000", "0100000000", "0000010000" };
		for(int payWay = 0; payWay < 3; payWay++)
		{
			system().KSPay("store1", "Gold", "1000", "user7", "P01", "http://reply.example/", payWay);
			Intent intent = startedKSPayWeb();
			assertEquals(methods[payWay], intent.getStringExtra("sndPaymethod"));
			assertEquals("store1", intent.getStringExtra("sndStoreid"));
			assertEquals("user7", intent.getStringExtra("sndOrdername"));
			assertEquals("1000", intent.getStringExtra("sndAmount"));
			assertEquals("01012345678", intent.getStringExtra("sndMobile"));
			assertEquals("가게", intent.getStringExtra("sndStoreName"));
			assertEquals("Shop", intent.getStringExtra("sndStoreNameEng"));
		}
		// An unknown pay way, 7 here, starts no activity.
		system().KSPay("store1", "Gold", "1000", "user7", "P01", "http://reply.example/", 7);
		assertNull(shadowOf(CyvilorSystem.GetActivity()).getNextStartedActivity());

		system().KSPay("store1", "Gold", "1000", "user7", "P01", "http://reply.example/", 0);
		Intent intent = startedKSPayWeb();
		String form = KSPayWeb.form(intent.getExtras());
		// The Korean store name is turned into EUC-KR bytes and then percent-encoded, and the
		// reply URL's reserved characters are escaped.
		assertTrue(form.contains("sndStoreName=%B0%A1%B0%D4"));
		assertTrue(form.contains("sndReply=http%3A%2F%2Freply.example%2F"));
		// One '&' fewer than the number of extras means every extra became exactly one field.
		assertEquals(intent.getExtras().size() - 1, form.replaceAll("[^&]", "").length());

		KSPayWeb page = Robolectric.buildActivity(KSPayWeb.class, intent).setup().get();
		// The page's first content child is its WebView, whose shadow returns the object
		// registered under KSPayWeb.
		Object bridge = shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getJavascriptInterface("KSPayWeb");
		Method onResult = bridge.getClass().getMethod("onResult", int.class);
		onResult.setAccessible(true);
		onResult.invoke(bridge, 1);
		assertTrue(page.isFinishing());

		// Leaving a second page with back reports 0 and finishes it.
		KSPayWeb left = Robolectric.buildActivity(KSPayWeb.class, intent).setup().get();
		left.onBackPressed();
		assertTrue(left.isFinishing());
		ShadowLog.clear();
		frame();
		// Results arrive in order: the page's 1, then the back press's 0.
		assertEngine("nativeKSPayResult 1", "nativeKSPayResult 0", "nativeRender");
	}

	/** J9 */
	@Test
	public void ksPayWithAuthAndAuthOnly()
	{
		launch();
		system().KSPayWithAuth("user7", "dev1", "AD01", "EW01", "app", "item9", 0, "P01", "F", "store1");
		Intent intent = startedKSPayWeb();
		// Pay way 0 with auth gives authFlag 2 and payType Credit; pay way 1 gives VirtualAccount.
		assertEquals("2", intent.getStringExtra("authFlag"));
		assertEquals("Credit", intent.getStringExtra("payType"));
		assertEquals("item9", intent.getStringExtra("itemID"));
		system().KSPayWithAuth("user7", "dev1", "AD01", "EW01", "app", "item9", 1, "P01", "F", "store1");
		assertEquals("VirtualAccount", startedKSPayWeb().getStringExtra("payType"));

		system().AuthOnly("user7", "dev1", "AD01");
		intent = startedKSPayWeb();
		// Auth alone sets authFlag 1 and passes the device ID.
		assertEquals("1", intent.getStringExtra("authFlag"));
		assertEquals("dev1", intent.getStringExtra("DeviceID"));
	}
}
