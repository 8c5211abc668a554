/*
 * Google-market entry activity that loads the empirewar native library on first class use and
 * passes a flag to its superclass through the creation Bundle.
 */
package com.cyvilor.empirefullggk;

import android.os.Bundle;
import android.util.Log;

import com.cyvilor.market.GoogleMarket;

public class empirefullggk extends GoogleMarket
{	
	static
	{
		System.loadLibrary("empirewar");
	}
	
	private static String[] PERMISSIONS =
		{
			"offline_access",
			"read_stream",
			"publish_stream"
		};

	// ---------------------------------------------------------------------------------------------------------
	// 상속 받은 함수
	// ---------------------------------------------------------------------------------------------------------
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
    	Log.w("empirewar", "*Frame - onCreate");
    	
		if(savedInstanceState == null)
		{
			savedInstanceState = new Bundle();
		}
		
		// Set before super.onCreate so the superclass reads false for this key; a fresh Bundle
		// replaces a null one so the put cannot fail.
		savedInstanceState.putBoolean("SKT_ARM_EXCUTE", false);
		super.onCreate(savedInstanceState);
	}

}
