/*
 * Stand-in for FMOD Ex's Android audio device. The sound engine and the device are not rebuilt:
 * start() and stop() only log that the audio device started or stopped.
 */
package org.fmod;

import android.util.Log;

public class FMODAudioDevice
{
	public void start()
	{
		Log.i("FMOD", "audio device started");
	}

	public void stop()
	{
		Log.i("FMOD", "audio device stopped");
	}
}
