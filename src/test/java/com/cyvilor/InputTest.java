/*
 * Drives touch input and queued results through the real game view and frame code, and reads the
 * engine calls they produce. The touch helper builds multi-pointer events from x, y pairs, with
 * pointer ids 0, 1 and so on.
 */
package com.cyvilor;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class InputTest extends CyvilorTestCase
{
	static MotionEvent touch(int action, float... xy)
	{
		// An odd trailing value is dropped by the integer division.
		int count = xy.length / 2;
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for(int i = 0; i < count; i++)
		{
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** J4: touches are scaled by content width / screen width and carry the previous position. */
	@Test
	public void touchesReachTheEngineScaled()
	{
		CyvilorSystem.iContentsWidth = 160; // half of the 320-pixel screen
		launch();
		ShadowLog.clear();

		CyvilorGraphic view = system().mGraphicSystem;
		assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 50)));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 120, 60, 200, 80));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 70));
		// Nothing reaches the engine on dispatch; touches wait in the queue for the next frame.
		assertEngine();

		frame();
		// With a scale of 160/320 = 0.5, the down at 100,50 gives 50,25 with itself as previous.
		// The move's first pointer gives 60,30 after 50,25, and its second gives 100,40 with no
		// previous, so 0,0. The up at 130,70 gives 65,35 after 60,30.
		assertEngine("nativeHandleEvent 23 50 25 50 25",
				"nativeHandleEvent 26 60 30 50 25",
				"nativeHandleEvent 26 100 40 0 0",
				"nativeHandleEvent 24 65 35 60 30",
				"nativeRender");
	}

	/** J5, J6: payment results go first, then input events, then the frame; nothing while paused. */
	@Test
	public void framesDeliverResultsThenEventsUnlessPaused()
	{
		launch();
		ShadowLog.clear();
		CyvilorSystem.onPushEvent(2, -22, 0);
		CyvilorSystem.onPushKsPayResult(1);
		CyvilorSystem.onPushBillResult(0);

		// A paused frame delivers nothing but keeps the queue; after resume one frame delivers it
		// all, and the next frame only renders.
		CyvilorSystem.onDisplayPause();
		frame();
		assertEngine();

		CyvilorSystem.onDisplayResume();
		frame();
		assertEngine("nativeKSPayResult 1", "nativeBoKuResult 0", "nativeHandleEvent 2 -22 0 0 0", "nativeRender");
		frame();
		assertEngine("nativeRender");
	}
}
