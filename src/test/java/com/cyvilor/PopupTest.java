/*
 * Tests the certification popup that NativeFuntion.popupWebViewListener opens. They cover its
 * layout (a web view, then Back and Close buttons), the spinner around page loads, JavaScript
 * alerts, in-page navigation and going back. They also cover the results that page script reports
 * through the "Cyvilor" bridge and the engine output each result leads to. The second test checks
 * that closing sends a cancel only when no result came first.
 */
package com.cyvilor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cyvilor.ui.InnerWebView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

public class PopupTest extends CyvilorTestCase
{
	/**
	 * Opens a popup for url through the listener and returns the newest PopupWindow the
	 * Robolectric application shadow has recorded, so each call yields the window it just created.
	 */
	static PopupWindow popup(String url)
	{
		NativeFuntion.popupWebViewListener.CreateCyvilorPopupWebView(url);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Calls a no-argument bridge method by name, as page script would, on the object the popup's
	 * web view registered under "Cyvilor". Child 0 of the content view must be the InnerWebView.
	 */
	static void page(PopupWindow popup, String method) throws Exception
	{
		InnerWebView web = (InnerWebView) ((ViewGroup) popup.getContentView()).getChildAt(0);
		Object bridge = shadowOf(web).getJavascriptInterface("Cyvilor");
		Method call = bridge.getClass().getMethod(method);
		// getMethod finds only public methods, but invoking one still fails if the bridge's own
		// class is not public; setAccessible lifts that check.
		call.setAccessible(true);
		call.invoke(bridge);
	}

	/** J15 */
	@Test
	public void popupWebPage() throws Exception
	{
		launch();
		ShadowLog.clear();
		PopupWindow popup = popup("http://cert.example/first");
		assertTrue(popup.isShowing());
		assertEquals(CyvilorSystem.iScreenWidth, popup.getWidth());
		ViewGroup content = (ViewGroup) popup.getContentView();
		InnerWebView web = (InnerWebView) content.getChildAt(0);
		ShadowWebView page = shadowOf(web);
		assertEquals("http://cert.example/first", page.getLastLoadedUrl());
		Button back = (Button) content.getChildAt(1);
		Button close = (Button) content.getChildAt(2);
		assertEquals("Back", back.getText().toString());
		assertEquals("Close", close.getText().toString());
		RelativeLayout.LayoutParams closeAt = (RelativeLayout.LayoutParams) close.getLayoutParams();
		// The right edge of Close (leftMargin + width) must equal the screen width, so the button
		// sits flush against the right side.
		assertEquals(CyvilorSystem.iScreenWidth, closeAt.leftMargin + closeAt.width);

		// The shadow web view loads nothing, so page events are fired by hand through the clients
		// the popup registered.
		page.getWebViewClient().onPageStarted(web, "http://cert.example/first", null);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		page.getWebViewClient().onPageFinished(web, "http://cert.example/first");
		assertFalse(spinner.isShowing());

		page.getWebChromeClient().onJsAlert(web, "http://cert.example/first", "Enter your name", null);
		assertEquals("Enter your name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		page.getWebViewClient().shouldOverrideUrlLoading(web, "http://cert.example/second");
		assertEquals("http://cert.example/second", page.getLastLoadedUrl());
		back.performClick();
		// The shadow reports that it cannot go back until setCanGoBack(true), so the first click
		// must not reach goBack.
		assertEquals(0, page.getGoBackInvocations());
		page.setCanGoBack(true);
		back.performClick();
		assertEquals(1, page.getGoBackInvocations());

		// A success dismisses the popup and reports result 1, while a failure reports 3.
		page(popup, "onSucceeced");
		assertFalse(popup.isShowing());
		assertEngine("nativeCyvilorCerficationResult 1");

		// The first popup is gone, so a new one is opened for the failure case.
		page(popup("http://cert.example/first"), "onFailed");
		assertEngine("nativeCyvilorCerficationResult 3");
	}

	/** Closing reports a cancel only for a popup without a result, and only once. */
	@Test
	public void closeReportsOnlyTheFirstResult() throws Exception
	{
		launch();
		ShadowLog.clear();
		PopupWindow popup = popup("http://cert.example/first");
		// After onFailed, clicking Close adds no cancel, so the only result expected is 3.
		page(popup, "onFailed");
		((ViewGroup) popup.getContentView()).getChildAt(2).performClick();
		assertEngine("nativeCyvilorCerficationResult 3");

		// A popup closed before any result reports a cancel (2). A success sent afterwards and a
		// second dismiss add nothing.
		popup = popup("http://cert.example/first");
		((ViewGroup) popup.getContentView()).getChildAt(2).performClick();
		assertFalse(popup.isShowing());
		page(popup, "onSucceeced");
		popup.dismiss();
		assertEngine("nativeCyvilorCerficationResult 2");
	}
}
