/*
 * Opens a WebView that posts the starting intent's extras as a form to the payment page. The
 * page's answer, or a back press, becomes a KSPay result queued for the engine, and then the
 * screen closes itself. The result is not delivered at once: the tests show it reaching the engine
 * at the next game frame.
 */
package com.cyvilor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.cyvilor.ui.InnerWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The KSPay payment screen. Every extra it was started with is posted as a form field to the KSPay
 * mobile payment page, and the result page reports back through the KSPayWeb JavaScript interface.
 */
public class KSPayWeb extends Activity
{
	static final String KSPAY_URL = "https://kspay.ksnet.to/store/mb2/KSPayPWeb.jsp";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		InnerWebView webView = new InnerWebView(this);
		webView.setVisibility(View.VISIBLE);
		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void onResult(int result)
			{
				// Called from the WebView's own thread, not the UI thread, so it only queues the
				// result for the render thread to deliver.
				Log.w("KSPayWeb", "*onResult " + result);
				CyvilorSystem.onPushKsPayResult(result);
				finish();
			}
		}, "KSPayWeb");
		setContentView(webView);

		try
		{
			// URLEncoder leaves only ASCII, so these bytes match the text; if EUC-KR were
			// unsupported, nothing is posted and only the log shows it.
			webView.postUrl(KSPAY_URL, form(getIntent().getExtras()).getBytes("EUC-KR"));
		}
		catch(UnsupportedEncodingException e)
		{
			Log.e("KSPayWeb", e.toString());
		}
	}

	/**
	 * The extras as the page's form fields, e.g. "sndAmount=1000&sndGoodname=..." in EUC-KR.
	 */
	static String form(Bundle extras) throws UnsupportedEncodingException
	{
		StringBuilder form = new StringBuilder();
		for(String key : extras.keySet())
		{
			// Fields are joined with '&' in the bundle's key order; a null value becomes the text
			// null, and keys are not encoded.
			if(form.length() > 0) form.append('&');
			form.append(key).append('=').append(URLEncoder.encode(String.valueOf(extras.get(key)), "EUC-KR"));
		}
		return form.toString();
	}

	/**
	 * Leaving before the page gave a result reports 0.
	 */
	@Override
	public void onBackPressed()
	{
		CyvilorSystem.onPushKsPayResult(0);
		finish();
	}
}
