/*
 * Checks what one launch of the game activity sets up, how its lifecycle and window focus reach
 * FMOD, audio focus and the engine, and which keys it takes. Engine calls are read through
 * assertEngine, which also clears the log, so each check sees only the calls made since the last
 * one.
 */
package com.cyvilor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cyvilor.empirefullggk.empirefullggk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;

public class LaunchTest extends CyvilorTestCase
{
	/** J1; with -Dtest=LaunchTest#launchStartsTheGame it is the README's start. */
	@Test
	public void launchStartsTheGame()
	{
		empirefullggk activity = launch();

		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertSame(activity, CyvilorSystem.GetActivity());
		assertSame(NativeFuntion.systemListener, NativeFuntion.popupWebViewListener);
		// Set up in this order: the resolution (320 by 470 on Robolectric's default screen), then
		// the APK path as resources, then the data directory for documents.
		assertEngine("nativeSetDeviceResolution 320 470",
				"nativeSetResourceDirectory " + activity.getPackageResourcePath(),
				"nativeSetDocumentDirectory " + activity.getApplicationInfo().dataDir);
		// The default passed is false, so true shows the launch wrote the setting.
		assertTrue(activity.getSharedPreferences("CyvilorPref", 0).getBoolean("UseHardwareAccelerate", false));
		assertNotNull(system().mAudioSystem);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// frame() relies on the game view being the first content child.
		assertSame(system().mGraphicSystem, content.getChildAt(0));
		assertSame(activity, NativeFuntion.marketListener);
	}

	/** J2 */
	@Test
	public void lifecycle()
	{
		ActivityController<empirefullggk> controller = Robolectric.buildActivity(empirefullggk.class).setup();
		// Read before the log is cleared, since FMOD logs this during setup.
		assertEquals("audio device started", ShadowLog.getLogsForTag("FMOD").get(0).msg);
		ShadowAudioManager audio = shadowOf((AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE));
		ShadowLog.clear();

		controller.pause();
		// Pausing the activity sets the flag that makes frames return early; resuming clears it.
		assertTrue(CyvilorSystem.bForceReturn);
		controller.resume();
		assertFalse(CyvilorSystem.bForceReturn);

		// Losing window focus gives up audio focus and pauses engine audio. Regaining it requests
		// music-stream focus and resumes engine audio. Both use the CyvilorAudio object as
		// listener.
		controller.windowFocusChanged(false);
		assertSame(system().mAudioSystem, audio.getLastAbandonedAudioFocusListener());
		controller.windowFocusChanged(true);
		assertSame(system().mAudioSystem, audio.getLastAudioFocusRequest().listener);
		assertEquals(AudioManager.STREAM_MUSIC, audio.getLastAudioFocusRequest().streamType);
		assertEngine("nativePauseAudio", "nativeResumeAudio");

		controller.pause().stop();
		assertEquals("audio device stopped", ShadowLog.getLogsForTag("FMOD").get(0).msg);
		controller.destroy();
		assertEngine("nativeDone");
	}

	/** J3 */
	@Test
	public void keys()
	{
		empirefullggk activity = launch();
		ShadowLog.clear();

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		// Menu is consumed but sends nothing to the engine; other keys are left to the system.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		frame();
		assertEngine("nativeRender");

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Back is consumed and queued as event 2, -22, reaching the engine only at the next frame.
		assertEngine();
		frame();
		assertEngine("nativeHandleEvent 2 -22 0 0 0", "nativeRender");
	}
}
