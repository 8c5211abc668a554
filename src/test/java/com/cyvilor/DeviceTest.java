/*
 * Checks the device facts and app controls that CyvilorSystem gives the engine, against
 * Robolectric's shadowed system services. Each test launches the game, changes a shadowed setting
 * or service, and reads the answer back through the registered system object. It also covers the
 * stored hardware-acceleration setting, killing other apps' processes behind a progress dialog,
 * and push registration intents.
 */
package com.cyvilor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

public class DeviceTest extends CyvilorTestCase
{
	/** J13 */
	@Test
	public void deviceFacts() throws Exception
	{
		Activity activity = launch();
		CyvilorSystem system = system();
		// Airplane mode is read from the system setting on each call: off at first, on after the
		// setting becomes 1.
		assertFalse(system.GetAirplaneModeState());
		Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		assertTrue(system.GetAirplaneModeState());

		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("355000000000001");
		shadowOf(telephony).setLine1Number("01012345678");
		// Asked before the data state is set, so the later true shows the state is read live.
		assertFalse(system.IsEnableDataConnect());
		shadowOf(telephony).setDataState(TelephonyManager.DATA_CONNECTED);
		ShadowBuild.setModel("SHW-M110S");
		((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		// The level comes from the sticky battery broadcast and, with no scale extra, is expected
		// back unchanged as 42.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));

		assertEquals("355000000000001", system.GetDeviceID());
		assertEquals("01012345678", system.GetPhoneNumber());
		assertTrue(system.IsEnableDataConnect());
		assertEquals("SHW-M110S", system.GetModelType());
		assertTrue(system.IsEnableWifi());
		assertEquals(42, system.GetBatteryLevel());
		assertEquals(Locale.getDefault().getCountry(), system.GetCountryCode());
		assertEquals(Locale.getDefault().getLanguage(), system.GetLanguageCode());
		// The host's network interfaces vary, so only null or a non-loopback address is required.
		String ip = system.getLocalIpAddress();
		assertTrue(ip == null || !InetAddress.getByName(ip).isLoopbackAddress());
		// The expected root answer is worked out from this host's PATH: true only if some
		// directory on it holds an executable su file.
		boolean su = false;
		for(String dir : System.getenv("PATH").split(File.pathSeparator))
		{
			su |= new File(dir, "su").canExecute();
		}
		assertEquals(su, system.GetCheckLooting());
	}

	/** J14 */
	@Test
	public void appControl()
	{
		Activity activity = launch();
		CyvilorSystem system = system();
		// The requested duration reaches the vibrator unchanged: 300 ms in, 300 ms reported.
		system.CallVibration(300);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());

		system.OnMessage("hello");
		// The message is expected as the newest CyvilorActivity log line, with a star prefix.
		assertEquals("*OnMessage : hello", ShadowLog.getLogsForTag("CyvilorActivity").get(ShadowLog.getLogsForTag("CyvilorActivity").size() - 1).msg);

		system.OnURLOpen("http://game.example/notice");
		// Opening a URL starts an ACTION_VIEW activity whose data is that URL.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://game.example/notice"), view.getData());

		system.OnExitApplication();
		assertTrue(activity.isFinishing());
	}

	/** J14: the hardware-acceleration setting is kept across launches. */
	@Test
	public void hardwareAccelerationIsKeptAcrossLaunches() throws Exception
	{
		launch();
		assertTrue(system().GetUseHardwareAccelrate());
		system().SetUseHardwareAccelerate(false);
		// Clearing the statics between launches shows that the second launch reads the stored
		// false back, not a value left in memory.
		resetCyvilorSystem();
		launch();
		assertFalse(system().GetUseHardwareAccelrate());
	}

	static RunningAppProcessInfo process(String name, int pid)
	{
		RunningAppProcessInfo process = new RunningAppProcessInfo(name, pid, null);
		// Visible importance is what makes a process a candidate for killing here.
		process.importance = RunningAppProcessInfo.IMPORTANCE_VISIBLE;
		return process;
	}

	static RunningTaskInfo task(String pkg)
	{
		RunningTaskInfo task = new RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		return task;
	}

	/** J16: visible processes of other apps' tasks are killed, this app's are skipped. */
	@Test
	public void taskClear()
	{
		Activity activity = launch();
		String own = activity.getPackageName();
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Arrays.asList(task("com.other.game"), task(own)));
		shadowOf(am).setProcesses(Arrays.asList(process("com.other.game", 1234), process(own, 5678)));
		RunningServiceInfo service = new RunningServiceInfo();
		service.service = new ComponentName("com.other.game", "com.other.game.Sync");
		service.process = "com.other.game";
		shadowOf(am).setServices(Arrays.asList(service));
		// Runs the AsyncTask's background work inline, so once the main looper is idled its final
		// step has also run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		system().TaskClearAll(own);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The dialog shows as soon as clearing starts, before the main looper is idled.
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idle();

		// Pid 1234 belongs to the other app and is killed; 5678 is this app's and is kept. The
		// other package also goes to killBackgroundProcesses, and the dialog ends at 100 and
		// closes.
		assertTrue(ShadowProcess.wasKilled(1234));
		assertFalse(ShadowProcess.wasKilled(5678));
		assertEquals("com.other.game", shadowOf(am).getBackgroundPackage());
		assertEquals(100, dialog.getProgress());
		assertFalse(dialog.isShowing());
	}

	/** J17 */
	@Test
	public void pushRegistration()
	{
		Activity activity = launch();
		system().testPushRegister();
		// Registration and unregistration each start a C2DM service intent carrying the app's
		// PendingIntent under the app extra.
		Intent register = shadowOf(activity).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertTrue(register.getParcelableExtra("app") instanceof PendingIntent);
		system().testPushUnregister();
		Intent unregister = shadowOf(activity).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", unregister.getAction());
		assertTrue(unregister.getParcelableExtra("app") instanceof PendingIntent);
	}
}
