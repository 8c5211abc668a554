/*
 * Routes the device volume keys to the music stream and takes or gives up that stream's audio
 * focus when asked; it keeps the AudioManager fetched at construction and answers focus changes
 * only with a log line.
 */
package com.cyvilor;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * The Android side of the game's sound: the volume keys control the music stream, and the game
 * holds the music stream's audio focus while its window has focus. The engine's FMOD plays the
 * sounds from the data folder itself.
 */
public class CyvilorAudio implements AudioManager.OnAudioFocusChangeListener
{
	private AudioManager mAudioManager;

	public CyvilorAudio(Activity activity, String dataFolder)
	{
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	public void onPause()
	{
		mAudioManager.abandonAudioFocus(this);
	}

	public void onResume()
	{
		// Asks for lasting focus on the music stream with this object as listener; LaunchTest
		// expects this when the window gains focus.
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	@Override
	public void onAudioFocusChange(int focusChange)
	{
		Log.w("CyvilorAudio", "*onAudioFocusChange " + focusChange);
	}
}
