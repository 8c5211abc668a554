/*
 * Connects a plain Android activity's lifecycle to the FMOD audio device and to the static
 * CyvilorSystem and NativeFuntion calls. The device runs from onStart to onStop. Display pause and
 * resume follow onPause and onResume, while audio pause and resume follow window focus, so each is
 * switched on its own. Back presses and payment results go to CyvilorSystem, and onDestroy shuts
 * down the native side through NativeFuntion.nativeDone.
 */
package com.cyvilor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.fmod.FMODAudioDevice;

public class CyvilorActivity extends Activity
{
	/**
	 * Static, so every instance of this class shares one device. The device is created, and the
	 * fmodex library loaded, only once, when the class is first initialized.
	 */
	static FMODAudioDevice fmodDevice;
	
	static
	{
		fmodDevice = new FMODAudioDevice();
		
		System.loadLibrary("fmodex");
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	Log.w("CyvilorActivity", "*Frame - onCreate");
    	
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart()
    {
    	Log.w("CyvilorActivity", "*Frame - onRestart");
    	
 	   	super.onRestart();
    }
    
    @Override
    protected void onStart()
    {
    	Log.w("CyvilorActivity", "*Frame - onStart");
    	
 	   	super.onStart();
 	   	
  	   	// Started after super.onStart so the device runs only while the activity is visible;
  	   	// onStop stops it before super.onStop.
  	   	fmodDevice.start();
    }
    
    @Override
    protected void onPause()
    {
    	Log.w("CyvilorActivity", "*Frame - onPause");
    	
 	   	// Called before super.onPause, so the display is paused while the activity is still
 	   	// resumed.
 	   	CyvilorSystem.onDisplayPause();
    	
    	super.onPause();
    }
    
    @Override 
    public void onWindowFocusChanged(boolean hasFocus) 
    {
    	Log.w("CyvilorActivity", "*Frame - onWindowFocusChanged " + hasFocus);
    	
        super.onWindowFocusChanged(hasFocus); 
        
        // Audio follows window focus rather than onPause/onResume, so anything that takes focus
        // pauses sound even while the display keeps running.
        if(hasFocus)
    	{
 	   		CyvilorSystem.onAudioResume();
        }
    	else
    	{
    		CyvilorSystem.onAudioPause();

    	}
    }
    
    @Override
    protected void onResume()
    {
    	Log.w("CyvilorActivity", "*Frame - onResume");
 	   	
 	   	CyvilorSystem.onDisplayResume();
    	
    	super.onResume();
    }
    
    @Override
    protected void onStop()
    {
    	Log.w("CyvilorActivity", "*Frame - onStop");
    	
 	   	fmodDevice.stop();
 	   	
 	   	super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        Log.w("CyvilorActivity", "*Frame - onDestroy");

        super.onDestroy();
        
        // Lifecycle callbacks already run on the main thread, so runOnUiThread runs the Runnable
        // at once, and nativeDone executes after the superclass teardown.
        CyvilorSystem.GetActivity().runOnUiThread(
				new Runnable()
				{
 					@Override
					public void run()
 					{

 						NativeFuntion.nativeDone();
					}
				}
		);

        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
 	   Log.w("CyvilorActivity", "*Frame - onConfigurationChanged");
 	   
 	   super.onConfigurationChanged(newConfig);

 	   switch(newConfig.orientation)
 	   {
 	   	default:
 	   		break;
 	   }
    }
    //======================================================================================================================
 	// [Block] system
 	//======================================================================================================================
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event)
 	{
 	   	Log.w("CyvilorActivity", "*Frame - onKeyDown " + event.getKeyCode());

 	   	boolean bResult = false;
 	   	
 		if(keyCode == KeyEvent.KEYCODE_MENU)
 		{
 			Log.w("CyvilorActivity", "KeyEvent KEYCODE_MENU");
 			
 			// Returning true consumes the menu key, so the framework's default handling never sees
 			// it.
 			bResult = true;
 			return bResult;
 		}
 		else if(keyCode == KeyEvent.KEYCODE_BACK)
 	   	{
 	   		Log.w("CyvilorActivity", "KeyEvent KEYCODE_BACK");
 	   		
 	   		// Back is consumed by returning true, so the default handling that would finish the
 	   		// activity never runs; the native side reacts to this event instead.
 	   		CyvilorSystem.onPushEvent(2, -22, 0);
 	   		
 	   		bResult = true;
 	   		return bResult;
 	   	}
 	   	else
 	   	{
 	   	   	bResult = super.onKeyDown(keyCode, event);
 	   	   	return bResult;
 	   	}
 	}
 	
 	@Override
 	public boolean onTouchEvent(MotionEvent event)
 	{
        boolean bResult = false;

		Log.w("CyvilorActivity", "*Frame - onTouchEvent " + event);
        
		bResult = super.onTouchEvent(event);
		
        return bResult;
 	}
 	
 	//======================================================================================================================
 	// [Block] CyvilorSystem
 	//======================================================================================================================
	 @Override 
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
		 // Only the payment request code is handled, and other results are ignored. The result
		 // Intent must carry a code extra that parses as an integer. For example, code "0" is
		 // passed on as 1 and "5" as 0.
		 if(requestCode == CyvilorSystem.BOKUPAY_RESULT)
		 {
			 String szCode = data.getStringExtra("com.boku.mobile.android.result-code");
			 String szMsg = data.getStringExtra("com.boku.mobile.android.result-message");
			 String szTrxID = data.getStringExtra("com.boku.mobile.android.transaction-id");
			 
			 NativeFuntion.AddLog("CyvilorSystem.onActivityResult() - [BOKUPAY] Code:" + szCode + ", Message:" + szMsg + ", BokuTrxID:" + szTrxID);
			 
			 int nCode = Integer.parseInt(szCode); 
			 
			 // Boku code 0 means success; native side expects 1 for success, 0 otherwise
			 CyvilorSystem.onPushBillResult(nCode == 0 ? 1 : 0);
		 }
	 }
 	//======================================================================================================================
}
