/*
 * Holds the Java objects the engine calls back into and declares the native methods the Java side
 * calls. Each listener sits in one static field that its setter overwrites, so only the latest
 * registration is used. A forwarding call made before registration fails with a
 * NullPointerException. The native methods bind only once their library is loaded into the
 * process.
 */
package com.cyvilor;

import android.util.Log;

/**
 * The bridge to the native engine (libempirewar). The engine calls back into Java through the
 * listeners kept here, and the Java side reaches the engine through the native methods.
 */
public class NativeFuntion
{
	/**
	 * Everything the engine asks of the device and its stores; LaunchTest shows the launched game
	 * registers one object as both this and the popup listener.
	 */
	public interface SystemEventListener
	{
		void SetStoreInfo(String name, String engName, String domain);
		void AuthOnly(String user, String deviceID, String platformCode);
		void KSPayWithAuth(String user, String deviceID, String platformCode, String gameID, String appType,
				String itemID, int payWay, String payCode, String itemFlag, String storeID);
		void KSPay(String storeID, String goodName, String price, String userIDX, String payCode, String url, int payWay);
		boolean BokuPay(String mid, String key, String serviceId, String shopItemName, String itemDesc, String transID,
				String currency, String price, String testPhoneNum, boolean bUseLog);
		void CallVibration(int milliseconds);
		boolean GetAirplaneModeState();
		String getLocalIpAddress();
		boolean GetCheckLooting();
		String GetCountryCode();
		String GetDeviceID();
		String GetLanguageCode();
		String GetModelType();
		String GetPhoneNumber();
		boolean IsEnableDataConnect();
		boolean IsEnableWifi();
		void OnExitApplication();
		void OnMessage(String message);
		void OnURLOpen(String url);
		boolean GetUseHardwareAccelrate();
		void SetUseHardwareAccelerate(boolean bUse);
		int GetBatteryLevel();
	}

	/**
	 * CyvilorPopupWebDialog calls at most one of the three result methods per popup.
	 */
	public interface CyvilorPopupWebViewListener
	{
		void CreateCyvilorPopupWebView(String url);
		void onCanceled();
		void onFailed();
		void onSucceeced();
	}

	/**
	 * Receives a store payment request by its pay code; MarketTest drives every purchase through
	 * it.
	 */
	public interface MarketEventListener
	{
		void OnRequestPayment(String paycode);
	}

	/**
	 * Package-private, so tests read the registered objects directly.
	 */
	static SystemEventListener systemListener = null;
	static CyvilorPopupWebViewListener popupWebViewListener = null;
	static MarketEventListener marketListener = null;

	public static void setSystemListener(SystemEventListener listener)
	{
		systemListener = listener;
	}

	public static void setCyvilorPopupWebViewListener(CyvilorPopupWebViewListener listener)
	{
		popupWebViewListener = listener;
	}

	public static CyvilorPopupWebViewListener getCyvilorPopupWebViewListener()
	{
		return popupWebViewListener;
	}

	public static void setMarketListener(MarketEventListener listener)
	{
		marketListener = listener;
	}

	/**
	 * Static entry for the engine that forwards to the registered system listener.
	 */
	public static String GetPhoneNumber()
	{
		return systemListener.GetPhoneNumber();
	}

	public static void AddLog(String text)
	{
		// MarketTest reads lines under this tag, so the tag must stay NativeFuntion.
		Log.i("NativeFuntion", text);
	}

	/**
	 * Declared without bodies; calling any of them before the library that implements them is
	 * loaded throws UnsatisfiedLinkError.
	 */
	public static native void nativeDone();
	public static native void nativeSetDeviceResolution(int width, int height);
	public static native void nativeSetResourceDirectory(String path);
	public static native void nativeSetDocumentDirectory(String path);
	public static native void nativeHandleEvent(int type, int arg1, int arg2, int arg3, int arg4);
	public static native void nativeRender();
	public static native boolean nativeKSPayResult(int result);
	public static native boolean nativeBoKuResult(int result);
	public static native void nativePauseAudio();
	public static native void nativeResumeAudio();
	public static native void nativeCyvilorCerficationResult(int result);
	public static native void nativePuchaseComplete();
	public static native void nativePuchaseCancel();
	public static native void nativePuchaseFail(int code);
	public static native String nativeGetLGUAppID();
	public static native String nativeGetGameID();
	public static native String nativeGetPlatformID();
}
