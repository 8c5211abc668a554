/*
 * Builds the popup only when show() is called. It sizes the popup to CyvilorSystem's screen, adds
 * back and close buttons, and wires both the page's script calls and the window's dismissal to
 * close(). close() decides which report comes first and dismisses the window on the UI thread. The
 * chosen callback then goes to the listener NativeFuntion holds.
 */
package com.cyvilor.popup;

import android.app.Activity;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;

import com.cyvilor.CyvilorSystem;
import com.cyvilor.NativeFuntion;

/**
 * Shows a web page in a screen-sized PopupWebView over the game. The page reports its
 * certification through the Cyvilor JavaScript interface; closing the popup without a result
 * reports a cancel. Only the first report of a popup reaches the engine.
 */
public class CyvilorPopupWebDialog
{
	private Activity mActivity;
	private String mUrl;
	private PopupWebView mPopup;
	/**
	 * Guarded by close(); once set, every later report of this popup is dropped.
	 */
	private boolean bReported = false;

	public CyvilorPopupWebDialog(Activity activity, String url)
	{
		mActivity = activity;
		mUrl = url;
	}

	public void show()
	{
		int width = CyvilorSystem.iScreenWidth;
		int height = CyvilorSystem.iScreenHeight;

		mPopup = new PopupWebView(mActivity, width, height, null);
		mPopup.CreateBackButton();
		// The Close button's left margin is its argument + 40, so this puts it at the right edge.
		mPopup.CreateCloseButton(width - 80);
		mPopup.mWebView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void onSucceeced()
			{
				// Script calls arrive on the WebView's thread, not the UI thread.
				if(close()) NativeFuntion.getCyvilorPopupWebViewListener().onSucceeced();
			}

			@JavascriptInterface
			public void onFailed()
			{
				if(close()) NativeFuntion.getCyvilorPopupWebViewListener().onFailed();
			}

			@JavascriptInterface
			public void onCanceled()
			{
				if(close()) NativeFuntion.getCyvilorPopupWebViewListener().onCanceled();
			}
		}, "Cyvilor");
		mPopup.setDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// Also runs when close() itself dismisses the window; by then bReported is set, so
				// a success is not followed by a cancel.
				if(close()) NativeFuntion.getCyvilorPopupWebViewListener().onCanceled();
			}
		});
		mPopup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		mPopup.setUpWebView(mUrl);
	}

	/**
	 * Closes the popup on the UI thread. Returns true only for the popup's first report.
	 */
	private synchronized boolean close()
	{
		// Synchronized, so a script thread and the UI thread racing to report cannot both pass
		// this check.
		if(bReported) return false;
		bReported = true;

		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mPopup.dismiss();
			}
		});
		return true;
	}
}
