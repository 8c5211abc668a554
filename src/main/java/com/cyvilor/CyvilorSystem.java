/*
 * Connects one Android activity to a native engine reached through NativeFuntion, keeping the
 * activity and a single CyvilorSystem instance in static fields. onCreate must run first to store
 * the activity and set its window flags. onGameInit then builds the instance, passes the screen
 * size and folders to native code and installs the graphic view. Input events and payment results
 * are queued by Java callbacks and reach native code when onPopAllTouchEvent drains the message
 * queue and then the event queue. The instance also serves native requests through the two
 * listener interfaces: device queries, payment and web screens, vibration, task clearing and a
 * hardware-acceleration flag kept in shared preferences.
 */
package com.cyvilor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.cyvilor.popup.CyvilorPopupWebDialog;
import com.boku.mobile.api.IntentProvider;
import com.facebook.android.Facebook;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CyvilorSystem implements NativeFuntion.SystemEventListener, NativeFuntion.CyvilorPopupWebViewListener
{
	public static int ArmResult = 0;
	
	/**
	 * Logical content size that touch coordinates are scaled to; -1 means unset, and onGameInit
	 * then copies the screen size into it.
	 */
	public static int iContentsWidth = -1;
	public static int iContentsHeight = -1;
	/**
	 * Screen size in pixels, read in onCreate and again in onGameInit; touch scaling divides by
	 * iScreenWidth, so it must be set before touches arrive.
	 */
	public static int iScreenWidth = -1;
	public static int iScreenHeight = -1;
	public String PackageName = null;
	public String PackageSourcePath = null;
	
	public static String AdmobID = null;
	public static String CaulyID = null;
	
	public static FacebookManager fbm = null;
	public static Facebook mFacebook = null;
	
	/**
	 * Preference store opened only in onGameInit; SetUseHardwareAccelerate writes through it and
	 * so needs that call first.
	 */
	static SharedPreferences mPrefs;
	public static boolean UseHardwareAccelerate = false;

	public CyvilorGraphic mGraphicSystem = null;
	
	/**
	 * The single instance. onGameInit fills in its paths, audio and graphics, while GetInstance
	 * only constructs it; once the field is non-null, onGameInit skips all of its setup.
	 */
	private static CyvilorSystem _CyvilorSystem = null;
	private static Activity _activity = null;
	
	private int iBatteryLevel;
	
	/**
	 * Registers this object with NativeFuntion as the listener for system requests and for popup
	 * web view results.
	 */
	public CyvilorSystem()
	{
		Log.d("CyvilorSystem", "*CyvilorSystem() called...");
		NativeFuntion.setSystemListener(this);
		NativeFuntion.setCyvilorPopupWebViewListener(this);
	}
	
	public static Activity GetActivity()
	{
		return _activity;
	}
	
	protected static CyvilorSystem GetInstance()
	{
		if(_CyvilorSystem == null)
		{
			_CyvilorSystem = new CyvilorSystem();
		}
		return _CyvilorSystem;
	}
	
	/**
	 * Only the first call has an effect, because later calls find _activity already set.
	 * requestFeature is only accepted before content is set, so this must run before onGameInit,
	 * which calls setContentView. It also clears the per-pointer touch arrays.
	 */
	public static void onCreate(Activity activity)
	{
		// Hide Titlebar
		if(_activity == null)
		{
			_activity = activity;
			_activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			_activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	
			iScreenWidth = _activity.getWindowManager().getDefaultDisplay().getWidth();
			iScreenHeight = _activity.getWindowManager().getDefaultDisplay().getHeight();

			for(int i=0;i<MaxTrace;i++)
			{
				lx[i] = ly[i] = 0;
				bTouch[i] = false;
			}	
		}
	}

	/**
	 * Does nothing until onCreate has stored the activity, and nothing once the instance exists.
	 * Native code gets the resolution and the APK and data folder paths before the audio and
	 * graphics objects are created, and the graphic view becomes the activity's content last.
	 */
	public static void onGameInit()
	{
		if(_activity != null)
		{
			if(_CyvilorSystem == null)
			{
				_CyvilorSystem = new CyvilorSystem();
				_CyvilorSystem.PackageName = _activity.getPackageName();
				_CyvilorSystem.PackageSourcePath = _activity.getPackageResourcePath();
				_CyvilorSystem.DataFolder = _activity.getApplicationInfo().dataDir;
				iScreenWidth = _activity.getWindowManager().getDefaultDisplay().getWidth();
				iScreenHeight = _activity.getWindowManager().getDefaultDisplay().getHeight();		
		
				// An unset content size falls back to the screen size, which gives a 1:1 touch
				// scale; a size set before this call is kept.
				if(iContentsWidth == -1) iContentsWidth = iScreenWidth;
				if(iContentsHeight == -1) iContentsHeight = iScreenHeight;
				
				NativeFuntion.nativeSetDeviceResolution(iScreenWidth, iScreenHeight);
				NativeFuntion.nativeSetResourceDirectory(_CyvilorSystem.PackageSourcePath);
				NativeFuntion.nativeSetDocumentDirectory(_CyvilorSystem.DataFolder);	
				
				// 하드웨어 가속 관련 설정
				mPrefs = _activity.getSharedPreferences("CyvilorPref", Context.MODE_PRIVATE);
				// Reads the stored flag with true as the default and writes it straight back, so
				// the key exists from the first launch on.
				UseHardwareAccelerate = mPrefs.getBoolean("UseHardwareAccelerate", true);
				SharedPreferences.Editor mEditor = mPrefs.edit();
				mEditor.putBoolean("UseHardwareAccelerate", UseHardwareAccelerate);
				mEditor.commit();
				Log.e("CyvilorSystem", "*onGameInit UseHardwareAccelerate = " + UseHardwareAccelerate);
				
				_CyvilorSystem.mAudioSystem = new CyvilorAudio(_activity, _CyvilorSystem.DataFolder);
				
				_CyvilorSystem.mGraphicSystem = new CyvilorGraphic(_activity);
				
				_activity.setContentView(_CyvilorSystem.mGraphicSystem);
			}
		}
	}
	
	/**
	 * Per-pointer state indexed by pointer ID: the last scaled position and whether the pointer is
	 * down.
	 */
	static final int MaxTrace = 255;
	static int[] lx = new int[MaxTrace];
	static int[] ly = new int[MaxTrace];
	static boolean []bTouch = new boolean[MaxTrace];
	
	/**
	 * Input events waiting for onPopAllTouchEvent to hand them to native code.
	 */
	static MessageQueue<NativeEventArg> eventQueue = new MessageQueue<NativeEventArg>();
	
	/**
	 * Payment messages are delivered first. Every queued event then goes to nativeHandleEvent in
	 * arrival order until poll returns null. Any exception drops the remaining events by clearing
	 * the queue, or recreates the queue if the field is null.
	 */
	public static void onPopAllTouchEvent()
	{
		onPopAllNativeMessage();
		try
		{
			if(!eventQueue.isEmpty())
			{
				NativeEventArg event;
				event = eventQueue.poll();
				
				while(event != null)	
				{
					NativeFuntion.nativeHandleEvent(event.type, event.arg1, event.arg2, event.arg3, event.arg4);
					event = eventQueue.poll();
				}
			}
		}
		catch( Exception e )
		{ 
			Log.e("CyvilorSystem","onPopAllTouchEvent : " + e.toString()); 
			if(eventQueue == null)
			{
				eventQueue = new MessageQueue<NativeEventArg>();
			}
			else
			{
				eventQueue.clear();
			}
		}
	}
	
	/**
	 * Queues a generic event whose last two arguments are zero.
	 */
	public static void onPushEvent(int ACI,int X, int Y)
	{
		eventQueue.addLast(new NativeEventArg(ACI,X,Y,0,0));
	}
	
	public static void onPushEvent(int ACI,int X, int Y, int Width, int Height)
	{
		eventQueue.addLast(new NativeEventArg(ACI,X,Y,Width,Height));
	}
	
	/**
	 * Turns a MotionEvent into queued native events, with coordinates scaled from screen to
	 * content size. Down events queue type 23 with the position in both pairs. Up events queue
	 * type 24 with the release position and the stored last position. Moves queue type 26 for
	 * every pointer with its new and previous position.
	 */
	public static void onPushTouchEvent(MotionEvent event)
	{
		if(event != null)
		{
			int actionEvent = event.getAction();
			// ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
			// their cases.
			int actionType = actionEvent & MotionEvent.ACTION_MASK;
			
			int actionPointerID,actionPointerIndex;

			// From FROYO on, the pointer index comes from getActionIndex; older versions decode
			// the pointer ID from the action bits and then look up its index.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				actionPointerIndex = event.getActionIndex();
				actionPointerID = event.getPointerId(actionPointerIndex);
			}
			else
			{
				actionPointerID = (actionEvent & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				actionPointerIndex = event.findPointerIndex(actionPointerID);
	 		}
	
			// A missing pointer index or ID ends handling with nothing queued.
			if(actionPointerIndex<0 || actionPointerID<0) return;
			
			// The coordinate is cut to int before scaling. For a 1080-pixel screen and 720-pixel
			// content, x 540.7 becomes 540*720/1080 = 360.
			int iX = ((int)(event.getX(actionPointerIndex)) * iContentsWidth / iScreenWidth);
			int iY = ((int)(event.getY(actionPointerIndex)) * iContentsWidth / iScreenWidth);
			switch (actionType)
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				Log.w("Press", "PoindId:"+actionPointerID+" PointerIndex:"+actionPointerIndex+" ("+iX+","+iY+")");
				
            	eventQueue.add(new NativeEventArg(23, iX, iY, iX, iY));
            	lx[actionPointerID] = iX;
            	ly[actionPointerID] = iY;

				bTouch[actionPointerID] = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				Log.w("Release", "PoindId:"+actionPointerID+" PointerIndex:"+actionPointerIndex+" ("+iX+","+iY+")");					
				// The release reports the position stored at the last down or move of this
				// pointer, then clears the pointer's slot.
				eventQueue.add(new NativeEventArg(24, iX, iY, lx[actionPointerID], ly[actionPointerID]));
				
				lx[actionPointerID] = ly[actionPointerID] = 0;
				bTouch[actionPointerID] = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// ACTION_MOVE carries all active pointers, so each is handled by its own index and
				// pointer ID rather than the action index.
				for(int i=0;i<event.getPointerCount();i++)
				{
					int iId = event.getPointerId(i);	
					iX = ((int)(event.getX(i)) * iContentsWidth / iScreenWidth);
					iY = ((int)(event.getY(i)) * iContentsWidth / iScreenWidth);
					Log.w("Touch", "PoindId:"+iId+" PointerIndex:"+i+" ("+iX+","+iY+")");
                   	eventQueue.add(new NativeEventArg(26, iX, iY, lx[iId], ly[iId]));
                   	lx[iId] = iX;
                   	ly[iId] = iY;
				}	
				break;
			}
		}
	}
	
	/**
	 * Payment results waiting to be passed to native code.
	 */
	static MessageQueue<NativeEventArg> messageQueue = new MessageQueue<NativeEventArg>();
	/**
	 * Passes queued payment results in order: KSPAY_RESULT goes to nativeKSPayResult and
	 * BOKUPAY_RESULT goes to nativeBoKuResult. Draining stops at the first message that native
	 * code does not accept, or at one of any other type because bSendComplete stays false; the
	 * messages after it stay queued for a later call.
	 */
	public static void onPopAllNativeMessage()
	{
		boolean bSendComplete = false;
		
		try
		{
			if(!messageQueue.isEmpty())
			{
				NativeEventArg event;
				event = messageQueue.poll();
				
				while(event != null)	
				{
					bSendComplete = false;
					
					if(event.type == KSPAY_RESULT)
					{
						bSendComplete = NativeFuntion.nativeKSPayResult(event.arg1);
					}
					else if(event.type == BOKUPAY_RESULT)
					{
						bSendComplete = NativeFuntion.nativeBoKuResult(event.arg1);
					}
					
					if(bSendComplete == true)
					{
						event = messageQueue.poll();	
					}
					else
					{
						event = null;
					}
				}
			}
		}
		catch( Exception e )
		{ 
			Log.e("CyvilorSystem","onPopAllNativeMessage :" + e.toString()); 
			
			if(messageQueue == null)
				messageQueue = new MessageQueue<NativeEventArg>();
			else
				messageQueue.clear();
		}
	}
	
	/**
	 * Message types; BOKUPAY_RESULT is also the request code that BokuPay starts its activity
	 * with.
	 */
	public static final int KSPAY_RESULT = 1;
	public static final int BOKUPAY_RESULT = 9002; //보쿠 결제는 9002를 쓰더라.
	
	/**
	 * Queues a KSPAY_RESULT message with the result in arg1.
	 */
	public static void onPushKsPayResult(int result)
	{
		messageQueue.addLast(new NativeEventArg(KSPAY_RESULT, result, 0,0,0));
	}

	/**
	 * Queues a BOKUPAY_RESULT message with the result in arg1.
	 */
	public static void onPushBillResult(int result)
	{
		messageQueue.addLast(new NativeEventArg(BOKUPAY_RESULT, result, 0,0,0));
	}
	
	
	/**
	 * Replaces the store name, English name and domain that KSPayStart sends; until this is
	 * called, the field defaults are used.
	 */
	@Override
	public void SetStoreInfo(String name, String engName, String domain)
	{
		StoreName = name;
		StoreNameEng = engName;
		StoreDomain = domain;
	}
	
	 
	
	/**
	 * Pay method codes read by KSPay and KSPayWithAuth.
	 */
	final static int Credit = 0;
	final static int VirtualAccount = 1;
	final static int PhoneSMS = 2;
	
	String sndMobile = "이동전화", sndEmail = "";
	String StoreName = "샘플스토어", StoreNameEng = "ExampleStore", StoreDomain = "http://www.store.example/";
	/**
	 * Last intent built by the payment methods; each call overwrites it.
	 */
	Intent intent;
	
	
	/**
	 * 인증 전용 KSPayWeb 화면 시작
	 */
	@Override
	public void AuthOnly(String user,String deviceID,String platformCode) 
	{
		// Starts KSPayWeb with authFlag 1 and only the user and device IDs; platformCode is not
		// added.
		intent = new Intent(_activity.getApplicationContext(), KSPayWeb.class);
		intent.putExtra("UserIDX", user);
		intent.putExtra("DeviceID", deviceID);
		intent.putExtra("authFlag", "1");
		_activity.startActivity(intent);
	}
	
	/**
	 * Starts KSPayWeb with authFlag 2 and the purchase details. Only Credit and VirtualAccount add
	 * a payType extra; PhoneSMS and other values start the screen without one.
	 */
	@Override
	public void KSPayWithAuth(String user,String deviceID,String platformCode,String gameID,String appType,
			String itemID, int payWay, String payCode, String itemFlag, String storeID) 
	{
		intent = new Intent(_activity.getApplicationContext(), KSPayWeb.class);
		intent.putExtra("UserIDX", user);
		intent.putExtra("DeviceID", deviceID);
		intent.putExtra("authFlag", "2");
		intent.putExtra("platform", platformCode);
		intent.putExtra("GameID", gameID);
		intent.putExtra("appType", appType);
		intent.putExtra("itemID", itemID);
		
		switch (payWay) {
		case CyvilorSystem.Credit:
			intent.putExtra("payType", "Credit"); //결제수단.
			break;

		case CyvilorSystem.VirtualAccount:
			intent.putExtra("payType", "VirtualAccount"); //결제수단.
		default:
			break;
		}
		intent.putExtra("payCode", payCode); //결제코드.
		intent.putExtra("itemFlag", itemFlag);
		intent.putExtra("rtType", "android" );
		intent.putExtra("storeID", storeID);
		_activity.startActivity(intent);
		
		
	}
	
	/**
	 * Maps payWay to a fixed ten-character method string for KSPayStart; an unknown payWay starts
	 * nothing.
	 */
	@Override
	public void KSPay(String storeID, String goodName, String price,String userIDX, String payCode, String url, int payWay)
	{
		switch (payWay) {
		case CyvilorSystem.Credit:
			KSPayStart(storeID, goodName, price, userIDX, payCode, url, "1000000000");
			break;

		case CyvilorSystem.VirtualAccount:
			KSPayStart(storeID, goodName, price, userIDX, payCode, url, "0100000000");
			break;

		case CyvilorSystem.PhoneSMS:
			KSPayStart(storeID, goodName, price, userIDX, payCode, url, "0000010000");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the full KSPayWeb request. The phone number is read from NativeFuntion at call time,
	 * the email is the empty sndEmail, and the store fields come from SetStoreInfo or the
	 * defaults.
	 */
	public void KSPayStart(String storeID,String goodName, String price,
			String userIDX, String payCode, String url, String payWay)

	{
		intent = new Intent(_activity.getApplicationContext(), KSPayWeb.class);
		intent.putExtra("sndStoreid", storeID); //상점아이디
		intent.putExtra("sndOrdername", userIDX); //구매자
		intent.putExtra("sndOrdernumber", payCode);
		intent.putExtra("sndAmount", price); //거래금액
		intent.putExtra("sndGoodname", goodName); //거래 상품명
		intent.putExtra("sndEmail", sndEmail); //email
		intent.putExtra("sndMobile",  NativeFuntion.GetPhoneNumber()); // 휴대폰번호
		intent.putExtra("sndPaymethod", payWay); //결제수단
		intent.putExtra("sndReply", url); //결과를 통보받을 url page
		intent.putExtra("sndInteresttype", "NONE");
		intent.putExtra("sndInstallmenttype", "0:2:3:4:5:6:7:8:9:10:11:12");
		intent.putExtra("sndStoreName", StoreName);
		intent.putExtra("sndStoreNameEng", StoreNameEng);
		intent.putExtra("sndStoreDomain", StoreDomain);
		intent.putExtra("sndShowcard", "I,M" );
		intent.putExtra("sndGoodType", "1" );
		intent.putExtra("sndCallType", "1" );
		intent.putExtra("sndRtType", "android" );
		intent.putExtra("sndCurrencytype", "WON" );
		_activity.startActivity(intent);
	}

	/**
	 * Starts the payment library's screen for a result, using request code BOKUPAY_RESULT. Empty
	 * optional strings are left out of the intent, and a null one throws NullPointerException at
	 * its length check. The method returns true as soon as the activity is started.
	 */
	@Override
	public boolean BokuPay(String mid, String key,String serviceId,  String shopItemName, String itemDesc, String transID,
			String currency, String price, String testPhoneNum,	boolean bUseLog ) 
	{
		NativeFuntion.AddLog("CyvilorSystem.BokuPay() - BokuPay");
		
		intent = IntentProvider.newIntent(_activity.getApplicationContext());
		intent.putExtra("com.boku.mobile.android.merchant-id",         mid);
		intent.putExtra("com.boku.mobile.android.api-key",             key);
		intent.putExtra("com.boku.mobile.android.service-id",          serviceId);
		intent.putExtra("com.boku.mobile.android.sub-merchant-name",   shopItemName);
		intent.putExtra("com.boku.mobile.android.product-description", itemDesc);
		
		if(transID.length() > 0)
		{
			intent.putExtra("com.boku.mobile.android.row-ref", transID);
		}
		if(currency.length() > 0)
		{
			intent.putExtra("com.boku.mobile.android.currency", currency);
		}
		if(price.length() > 0)
		{
			intent.putExtra("com.boku.mobile.android.price-inc-salestax",	price);
		}
		if(testPhoneNum.length() > 0)
		{
			intent.putExtra("com.boku.mobile.android.test-msisdn", testPhoneNum);
		}
		
		intent.putExtra("com.boku.mobile.android.debug-logs", bUseLog);
		
		NativeFuntion.AddLog("CyvilorSystem.BokuPay() - startActivityForResult");
		_activity.startActivityForResult(intent, BOKUPAY_RESULT );
		return true;
	}
	
	/**
	 * Set true by onDisplayPause and false by onDisplayResume.
	 */
	public static boolean bForceReturn = false; 
	
	/**
	 * Forwards the pause to the graphic view when it exists; the flag is set either way.
	 */
	public static void onDisplayPause()
	{
		if(_CyvilorSystem != null && _CyvilorSystem.mGraphicSystem !=null)
		{
			_CyvilorSystem.mGraphicSystem.onPause();
		}
		bForceReturn = true;
	}
	
	public static void onDisplayResume()
	{
		if(_CyvilorSystem != null && _CyvilorSystem.mGraphicSystem !=null)
		{
			_CyvilorSystem.mGraphicSystem.onResume();
		}
		bForceReturn = false;
	}
	
	public static void onAudioPause()
	{
		if(_CyvilorSystem != null && _CyvilorSystem.mAudioSystem !=null)
		_CyvilorSystem.mAudioSystem.onPause();
		
		// The native audio is paused even when no CyvilorAudio has been created yet.
		NativeFuntion.nativePauseAudio();
	}
	
	public static void onAudioResume()
	{
		if(_CyvilorSystem != null && _CyvilorSystem.mAudioSystem !=null)
			_CyvilorSystem.mAudioSystem.onResume();
			
		NativeFuntion.nativeResumeAudio();
	}
	
	/**
	 * Application data folder set in onGameInit; extracted assets are written here.
	 */
	public String DataFolder = null;
	public String ResourceFolder = null;
	public CyvilorAudio mAudioSystem = null;
	
	/**
	 * Name of an asset under assets/ in the APK.
	 */
	final String m2rFileName = "IGEngine.m2r";
	
	
    /**
     * Copies each file listed under the asset folder sub into DataFolder under its bare file name.
     * Files already present are skipped whatever their content. An exception stops the loop, so
     * the files after it are not copied.
     */
    private void extractAllAssetFileFromApk(String sub)
    {
    	try
    	{
    		byte[] buf = new byte[8096];
    		String [] fileList = _activity.getAssets().list(sub);
    		for(int i=0; i<fileList.length; i++)
    		{	
    			Log.i("APKExtracter", "Test  :"+ sub + "/"+fileList[i]);
				File file = new File(DataFolder +"/"+ fileList[i]);
				
    			if(!file.exists())
    			{
					InputStream is = _activity.getAssets().open(sub +"/"+fileList[i]);
					BufferedInputStream bis = new BufferedInputStream(is);
					FileOutputStream fw = new FileOutputStream(DataFolder +"/"	+ fileList[i]);
	    
					Log.d("APKExtracter", "File  :"+fileList[i]);
	    
					while(bis.available()>0)
					{
						int read = bis.read(buf);
						if(read > 0)
							fw.write(buf, 0, read);
					}
					fw.close();
					bis.close();	
					Log.d("APKExtracter", "Complete");
				}
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
	
    /**
     * Copies one asset straight out of the APK zip into DataFolder. An existing file whose length
     * equals the entry's uncompressed size is kept, so only the size is compared. Otherwise the
     * file is rewritten and its modified time is set to the entry's time.
     */
    private void extractAssetFileFromApk(String filename)
    {
    	String m2rFile = DataFolder + "/" + filename;
    	
    	try
    	{
    		File targetFile = new File(m2rFile);
    		ZipFile file = new ZipFile(PackageSourcePath);
    		ZipEntry entry = file.getEntry("assets/"+filename);
    		
    		// Skip extraction when the existing copy already has the packed size
    		if(targetFile.exists())
    		{
    			Log.w("CyvilorActivity", "File M2R File size :" + targetFile.length());
    			Log.w("CyvilorActivity", "Zip M2R File size :" + entry.getSize());
        		if(targetFile.length() == entry.getSize())
        		{
        			Log.w("CyvilorActivity", "File M2R File time :" + targetFile.lastModified());
        			Log.w("CyvilorActivity", "Zip M2R File time :" + entry.getTime());
    	    		file.close();
    	    		return;
        		}
    		}

    		InputStream input = file.getInputStream(entry);
            BufferedInputStream bufferedInput = new BufferedInputStream(input, 8096);
            System.out.println("Got the input stream...");
            targetFile.createNewFile();
            OutputStream output = new FileOutputStream(targetFile);
            System.out.println("Got the output stream...");
            byte[] buf = new byte[8096];
            // read returns -1 at the end of the stream, which ends the loop.
            int read = bufferedInput.read(buf, 0, 8096);
            while (read > 0)
            {
                output.write(buf, 0, read);
                read = bufferedInput.read(buf, 0, 8096);
            }
            output.close();
            bufferedInput.close();
            file.close();
            
            System.out.println("Check File result");
            File extractedFile = new File(m2rFile);
            Log.w("CyvilorActivity", "File M2R File size :" + extractedFile.length());
            Log.w("CyvilorActivity", "Zip M2R File size :" + entry.getSize());
            Log.w("CyvilorActivity", "File M2R File time :" + extractedFile.lastModified());
            Log.w("CyvilorActivity", "Zip M2R File time :" + entry.getTime());
            
    		extractedFile.setLastModified(entry.getTime());
            Log.w("CyvilorActivity", "File M2R File time set to:" + extractedFile.lastModified());
            
    	}
    	catch (IOException e)
    	{
			e.printStackTrace();
		}
    }
	
	/**
	 * Vibrates for the given number of milliseconds through the system vibrator.
	 */
	@Override
	public void CallVibration(int milliseconds) {
		Vibrator v = (Vibrator) _activity.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(milliseconds);
	}


	/**
	 * True only when the AIRPLANE_MODE_ON setting is above 0; a missing setting gives false.
	 */
	@Override
	public boolean GetAirplaneModeState() {
		try {
			if(Settings.System.getInt(_activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON) > 0)
				return true;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		return false;
	}


	/**
	 * Returns the first non-loopback address on an et* interface. Failing that, it returns the
	 * last non-loopback address found on any other interface, or null when there is none or a
	 * SocketException occurs.
	 */
	@Override
	public String getLocalIpAddress() {	
		try {
			String result = null;
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				Log.e("netstat", "intf.getDisplayName()" + intf.getDisplayName());
				Log.e("netstat", "intf.getName()" + intf.getName());			
				
				// An "et*" interface wins with its first non-loopback address
				if (intf.getDisplayName().startsWith("et"))
				{
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) 
					{
						InetAddress inetAddress = enumIpAddr.nextElement();
						Log.e("netstat", "" + inetAddress);
						if (!inetAddress.isLoopbackAddress()) 
						{
							result = inetAddress.getHostAddress();
							return result;
						}
					}
				}
				else 
				{
					// Other interfaces overwrite result with each non-loopback address, so the
					// last one seen is kept.
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) 
					{
						InetAddress inetAddress = enumIpAddr.nextElement();
						Log.e("netstat", "" + inetAddress);
						if (!inetAddress.isLoopbackAddress()) 
						{
							result = inetAddress.getHostAddress();
						}
					}
				}
			}
			return result;
		} catch (SocketException ex) {
			Log.e("We got Exception here", ex.toString());
		}
		return null;
	}

	/**
	 * Reports true when starting an su process succeeds; the process is destroyed at once, and any
	 * exception gives false.
	 */
	@Override
	public boolean GetCheckLooting() {

		boolean root = false;
		try {
			Runtime.getRuntime().exec("su").destroy();
			root = true;
		} catch (Exception e) {
		}

		return root;
	}


	@Override
	public String GetCountryCode() {
	      Locale systemLocale = Locale.getDefault();
         return systemLocale.getCountry();	
	}


	@Override
	public String GetDeviceID() {
		TelephonyManager tm = (TelephonyManager)_activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE); 
		return tm.getDeviceId();
	}

	@Override
	public String GetLanguageCode() {
	      Locale systemLocale = Locale.getDefault();
          return systemLocale.getLanguage();
	}

	@Override
	public String GetModelType() {
		return Build.MODEL;
	}


	/**
	 * Line number of the SIM as reported by TelephonyManager; it can be null or empty.
	 */
	@Override
	public String GetPhoneNumber() {
		TelephonyManager telManager = (TelephonyManager)_activity.getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getLine1Number();
	}


	/**
	 * True only in DATA_CONNECTED; the connecting, suspended and disconnected states give false.
	 */
	@Override
	public boolean IsEnableDataConnect() {
		TelephonyManager telManager = (TelephonyManager)_activity.getSystemService(Context.TELEPHONY_SERVICE);
		
		if(telManager.getDataState() == TelephonyManager.DATA_CONNECTED)
			return true;
		else
			return false;
	}


	/**
	 * True only for WIFI_STATE_ENABLED, not while Wi-Fi is still enabling.
	 */
	@Override
	public boolean IsEnableWifi() {
		WifiManager wifiManager = (WifiManager)_activity.getSystemService(Context.WIFI_SERVICE);
		return  wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}


	/**
	 * finish is posted to the UI thread, so it runs there whatever thread calls this.
	 */
	@Override
	public void OnExitApplication() 
	{
		Log.w("CyvilorActivity", "*OnExitApplication ");
		
		_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                  _activity.finish();
            }
	    });
	}


	@Override
	public void OnMessage(String message) {
		Log.w("CyvilorActivity", "*OnMessage : " + message);
	}
	
	/**
	 * Opens the URL with an ACTION_VIEW intent; if no app can handle it, startActivity throws
	 * ActivityNotFoundException.
	 */
	@Override
	public void OnURLOpen(String url)
	{
		Log.w("CyvilorActivity", "*OnURLOpen : " + url);
		
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri );
		_activity.startActivity(intent);
	}


	/**
	 * Logs the running services and processes, then shows a non-cancelable progress dialog from 0
	 * to 100 and starts TaskKiller. exceptPackage is only logged; TaskKiller leaves out this app's
	 * own package instead.
	 */
	public void TaskClearAll(String exceptPackage) {
		Log.e("TaskClearAll","exceptPackage name = " + exceptPackage);
		final int maxNum = 255;
		
		ActivityManager am = (ActivityManager)_activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> RunningServicesList = am.getRunningServices(maxNum);    
		for(int i=0,listSize = RunningServicesList.size(); i < listSize; i++)
		{
			RunningServiceInfo service = RunningServicesList.get(i);	
			Log.d("RunningServiceInfo", "service.getPackageName() = " + service.service.getPackageName() + " service.pid = " + service.pid + " service.process = " + service.process);
		}
	
		List<RunningAppProcessInfo> RunningAppProcessList = am.getRunningAppProcesses();
		for(int i=0,listSize = RunningAppProcessList.size(); i < listSize; i++)
		{
			RunningAppProcessInfo Info = RunningAppProcessList.get(i);	
			Log.d("RunningAppProcessInfo", "processName = " + Info.processName );
		}
		
		
		ProgressDialog mProgress = new ProgressDialog(_activity);
		mProgress.setMax(100);
		mProgress.setCancelable(false);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.show();
		// TaskKiller expects the activity at params[0] and the dialog at params[1].
		new TaskKiller().execute(_activity, mProgress);
	}
	
	/**
	 * Works in the background over up to 255 running tasks. For each task whose top package
	 * differs from this app's, it kills processes named after that package with
	 * IMPORTANCE_VISIBLE, kills the package's background processes and stops services running in a
	 * process of that name.
	 */
	private class TaskKiller extends AsyncTask<Object, Integer, Long>
	{
		Activity activity;
		ProgressDialog mProgress;
		
		@Override
		protected Long doInBackground(Object... params)
		{
			activity = (Activity)params[0];
			mProgress = (ProgressDialog)params[1];
			
			ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
			
			List<RunningTaskInfo> RunningTaskList = am.getRunningTasks(255);    
			final int listSize = RunningTaskList.size();
			
			List<RunningAppProcessInfo> AppProcessessList = am.getRunningAppProcesses();
			final int appListSize = AppProcessessList.size();
			
			List<RunningServiceInfo> ServicesList = am.getRunningServices(255);
			final int serviceListSize  = ServicesList.size();
			
			String exceptPackage = activity.getPackageName();
			for(int i=0; i < listSize; i++)
			{
				RunningTaskInfo Info = RunningTaskList.get(i);	
				Log.d("RunningTaskInfo", "topActivity.getPackageName() = " + Info.topActivity.getPackageName() );
				
				// Below FROYO, every task takes the log-only branch.
				if((exceptPackage.compareTo(Info.topActivity.getPackageName()) != 0) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO))
				{
					for(int j=0; j< appListSize; j++)
					{
						RunningAppProcessInfo AppInfo = AppProcessessList.get(j);
						if(AppInfo.processName.compareTo(Info.topActivity.getPackageName()) == 0)
						{
							Log.d("RunningTaskInfo", "processName = " + AppInfo.processName +" pid = " + AppInfo.pid +" important" + AppInfo.importance +" reason pid" + AppInfo.importanceReasonPid  );
							if(AppInfo.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE)
							{
								android.os.Process.killProcess(AppInfo.pid);
								am.killBackgroundProcesses(Info.topActivity.getPackageName());
								
								for(int k=0; k < serviceListSize; k++)
							  	{
									RunningServiceInfo service = ServicesList.get(k);	
									
									if(service.process.compareTo(Info.topActivity.getPackageName()) == 0)
									{
										Log.d("RunningServiceInfo", "service.getPackageName() = " + service.service.getPackageName() + " service.pid = " + service.pid + " service.process = " + service.process);
										Intent it = new Intent(Info.topActivity.getPackageName());
										// Android 5.0 and later stop services only through explicit intents.
										it.setComponent(service.service);
										CyvilorSystem._activity.stopService(it);
									}
							  	}
							}
						}
					}
				}
				else
				{
					Log.d("RunningTaskInfo", "Task kill failed || topActivity.getPackageName() = " + Info.topActivity.getPackageName() );
				}
				// Progress is the share of tasks done; with 4 tasks it goes 25, 50, 75, 100. An
				// empty task list skips the loop, so there is no division by zero.
				this.publishProgress(((i+1) * 100 )/ listSize);
			}	
		return null;
		}

		/**
		 * Runs on the UI thread and moves both the activity's progress bar and the dialog's.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			CyvilorSystem._activity.setProgress(progress[0]);
			mProgress.setProgress(progress[0]);
			Log.d("ProgressTask", "Progress = " + progress[0] + "%");
		}

		/**
		 * Dismisses the dialog once the background work ends.
		 */
		@Override
		protected void onPostExecute(Long result) 
		{
			mProgress.dismiss();
		}
	}
	
	/**
	 * Both push methods attach a broadcast PendingIntent of this app as the app extra of the
	 * request.
	 */
	public void testPushRegister() {
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// Android 5.0 and later start services only through explicit intents: C2DM runs in Google Services.
		registrationIntent.setPackage("com.google.android.gsf");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(_activity, 0, new Intent(), 0)); 
		
		_activity.startService(registrationIntent);
	}
	
	public void testPushUnregister() {
		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.setPackage("com.google.android.gsf");
		unregIntent.putExtra("app", PendingIntent.getBroadcast(_activity, 0, new Intent(), 0)); 
		_activity.startService(unregIntent);
	}
	
	
	/**
	 * Only REGISTRATION intents are acted on; handleRegistration reads the registration ID, error
	 * and unregistered extras.
	 */
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
		{
			handleRegistration(context, intent);
		} 
		else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
		{
		}
	}
	
	private void handleRegistration(Context context, Intent intent) 
	{
		String registrationId = intent.getStringExtra("registration_id"); 
		String error = intent.getStringExtra("error"); String unregistered = intent.getStringExtra("unregistered");
		
		if (error != null || unregistered != null)
		{
			registrationId = null;
		}
	}

	/**
	 * Returns the in-memory flag that onGameInit loaded or SetUseHardwareAccelerate set.
	 */
	@Override
	public boolean GetUseHardwareAccelrate()
	{
		return UseHardwareAccelerate;
	}

	/**
	 * Updates the flag in memory and commits it to CyvilorPref, so the next onGameInit reads the
	 * new value; mPrefs is only set in onGameInit.
	 */
	@Override
	public void SetUseHardwareAccelerate(boolean bUse)
	{
		UseHardwareAccelerate = bUse;
		SharedPreferences.Editor mEditor = mPrefs.edit();
		mEditor.putBoolean("UseHardwareAccelerate", bUse);
		mEditor.commit();
		
		Log.e("CyvilorSystem", "*SetUseHardwareAccelerate UseHardwareAccelerate = " + UseHardwareAccelerate);
	}

	/**
	 * Reads the sticky battery broadcast by registering a null receiver. The raw EXTRA_LEVEL is
	 * returned, or -1 if it is missing, without scaling by EXTRA_SCALE.
	 */
	@Override
	public int GetBatteryLevel() 
	{
		int level = 0;
		
		Intent batteryIntent = _activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		
		Log.d("BatteryTest", "BatteryLevel : " + level + "%");
		return level;
	}
	
	/**
	 * Certification results map to native codes: succeeded 1, canceled 2, failed 3.
	 */
	@Override
	public void onCanceled()
	{
		NativeFuntion.nativeCyvilorCerficationResult(2);
	}
	
	@Override
	public void onFailed()
	{
		NativeFuntion.nativeCyvilorCerficationResult(3);
	}
	
	@Override
	public void onSucceeced()
	{
		NativeFuntion.nativeCyvilorCerficationResult(1);
	}

	/**
	 * The posted runnable opens the url it was posted with; this field only keeps the latest one.
	 */
	static String tempUrl;
	
	/**
	 * The dialog is created on the UI thread with the url passed to this call.
	 */
	@Override
	public void CreateCyvilorPopupWebView(String url)
	{
		tempUrl = url;
		
		_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				CyvilorPopupWebDialog bp = new CyvilorPopupWebDialog(_activity, url);
				bp.show();
			}
		});
	}

}
