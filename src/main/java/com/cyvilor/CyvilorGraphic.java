/*
 * Renders the game through the native engine on GLSurfaceView's render thread and feeds it
 * touches. Each touch goes into CyvilorSystem's queue as it arrives. Each frame first drains that
 * queue into the engine and then renders, unless the display is paused.
 */
package com.cyvilor;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view. Touches are queued for the engine, and each frame hands the queued payment
 * results and input events to the engine before it draws.
 */
public class CyvilorGraphic extends GLSurfaceView implements GLSurfaceView.Renderer
{
	public CyvilorGraphic(Activity activity)
	{
		super(activity);
		setRenderer(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		CyvilorSystem.onPushTouchEvent(event);
		// Consuming every event, the DOWN included, keeps the rest of the gesture coming to this
		// view.
		return true;
	}

	// The engine sets up its own GL state within its frame call.
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		// Nothing reaches the engine while the display is paused.
		if(CyvilorSystem.bForceReturn) return;

		CyvilorSystem.onPopAllTouchEvent();
		NativeFuntion.nativeRender();
	}
}
