/*
 * Shows a web page inside a popup window. The popup's content is a RelativeLayout holding an
 * InnerWebView of the given width and height. Its web view client keeps every navigation inside
 * the same view. It shows a shared "Loading..." spinner when a page starts and dismisses it when
 * the page finishes. Its chrome client turns JavaScript alerts into modal dialogs. Callers
 * construct the popup, optionally register a dismiss listener, then call setUpWebView with a URL
 * and show it through the inherited PopupWindow methods.
 */
package com.cyvilor.popup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvilor.ui.InnerWebView;

public class PopupWebView extends PopupWindow {
	static String TAG = "PopupWebView";

	static final RelativeLayout.LayoutParams FILL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

	private RelativeLayout mContent = null;
	private Context mContext = null;

	InnerWebView mWebView;
	private Button mBackButton = null;
	private Button mCloseButton = null;
	RelativeLayout.LayoutParams mPopupViewParams = null;
	RelativeLayout.LayoutParams mWebViewParams = null;
	RelativeLayout.LayoutParams mBackButtonParams = null;
	RelativeLayout.LayoutParams mCloseButtonParams = null;

	String mUrl = null;
	private ProgressDialog mSpinner;

	/**
	 * The width and height size both the popup window and the web view inside it. The behind
	 * listener is attached to the content layout, so it receives touches that reach the layout
	 * itself.
	 */
	public PopupWebView(Context context, int width, int height, View.OnTouchListener behind) {
		super(context);

		mContext = context;

		// This one spinner is shared by the client callbacks below, which show and dismiss it on
		// each page load.
		mSpinner = new ProgressDialog(mContext);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");

		mContent = new RelativeLayout(mContext);
		mContent.setFadingEdgeLength(0);
		mContent.setBackgroundColor(Color.TRANSPARENT);
		mContent.setBackgroundResource(0);
		mContent.setOnTouchListener(behind);

		// The web view is added to mContent before mContent becomes the popup's content view.
		CreateWebview(width, height);

		setContentView(mContent);
		setWidth(width);
		setHeight(height);
		setBackgroundDrawable(null);
		// Making the popup focusable and taking input mode from focus lets the soft keyboard reach
		// form fields in the page, and panning keeps the focused field in view.
		setInputMethodMode(INPUT_METHOD_FROM_FOCUSABLE);
		setFocusable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setOutsideTouchable(true);
		// update() applies the size, focus and touch settings above to the popup window.
		update();
	}

	/**
	 * Both margins are zero, so this 40x40 button sits over the top-left corner of the web view.
	 * It only steps back when the web view has history; otherwise it just shows the toast.
	 */
	void CreateBackButton() {
		mBackButtonParams = new RelativeLayout.LayoutParams(0, 0);
		mBackButtonParams.leftMargin = 0;
		mBackButtonParams.topMargin = 0;
		mBackButtonParams.width = 40;
		mBackButtonParams.height = 40;
		mBackButton = new Button(mContext);
		mBackButton.setBackgroundResource(Color.TRANSPARENT);
		mBackButton.setBackgroundColor(Color.TRANSPARENT);
		mBackButton.setText("Back");
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(mContext, "Back", Toast.LENGTH_SHORT).show();
				if (mWebView.canGoBack())
					mWebView.goBack();
			}
		});
		mContent.addView(mBackButton, mBackButtonParams);
	}

	void CreateCloseButton(int width) {
		mCloseButtonParams = new RelativeLayout.LayoutParams(0, 0);
		// With width 300 the left margin is 340, so the button starts 40 pixels past the web
		// view's right edge.
		mCloseButtonParams.leftMargin = width + 40;
		mCloseButtonParams.topMargin = 0;
		mCloseButtonParams.width = 40;
		mCloseButtonParams.height = 40;
		mCloseButton = new Button(mContext);
		mCloseButton.setBackgroundResource(Color.TRANSPARENT);
		mCloseButton.setBackgroundColor(Color.TRANSPARENT);
		mCloseButton.setText("Close");
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(mContext, "Close", Toast.LENGTH_SHORT).show();
				// dismiss() closes the popup and triggers any listener set through
				// setDismissListener.
				dismiss();
			}
		});
		mContent.addView(mCloseButton, mCloseButtonParams);
	}

	/**
	 * Places the web view at the layout's origin with exactly the requested size. VISIBLE is
	 * needed because the InnerWebView constructor starts it hidden, and requestFocus lets it take
	 * key input.
	 */
	void CreateWebview(int width, int height) {
		mWebViewParams = new RelativeLayout.LayoutParams(0, 0);
		mWebViewParams.leftMargin = 0;
		mWebViewParams.topMargin = 0;
		mWebViewParams.width = width;
		mWebViewParams.height = height;

		mWebView = new InnerWebView(mContext);
		mWebView.setWebViewClient(new PopupWebViewClient());
		mWebView.setWebChromeClient(new PopupWebViewChromClient());
		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus();
		mContent.addView(mWebView, mWebViewParams);
	}

	public void setDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		setOnDismissListener(onDismissListener);
	}

	/**
	 * Keeps the URL in mUrl and starts loading it; the clients attached in CreateWebview handle
	 * the spinner from here.
	 */
	public void setUpWebView(String url) {
		mUrl = url;
		mWebView.loadUrl(mUrl);
	}

	private class PopupWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps link navigation in this web view
			// rather than handing it off to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("CyvilorPopupDialog", "Webview loading URL: " + url);
			super.onPageStarted(view, url, favicon);
			// Runs on every page start, so the spinner reappears for each page the user follows
			// inside the popup.
			mSpinner.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			String title = mWebView.getTitle();
			if (title != null && title.length() > 0) {
			}
			// The spinner is dismissed whether or not the page has a title.
			mSpinner.dismiss();
		}
	}

	private class PopupWebViewChromClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Returning true tells the WebView the alert is handled here. The page's script stays
			// paused until result.confirm() runs from the OK button. Because the dialog is not
			// cancelable, OK is the only way to close it.
			new AlertDialog.Builder(mContext).setTitle("Cyvilor")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							}).setCancelable(false).create().show();
			return true;
		};

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The page title is only logged.
			Log.e(TAG, "onReceviedTitle : " + title);
		}

	};

}
