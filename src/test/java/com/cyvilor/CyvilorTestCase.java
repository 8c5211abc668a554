/*
 * Gives every test a fresh start. The native library loads once, when the class initializes.
 * Before each test, CyvilorSystem's statics are cleared through reflection and field writes.
 * Helpers launch the game activity, fetch the registered CyvilorSystem, run one frame by hand and
 * read the engine calls back from the log.
 */
package com.cyvilor;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.cyvilor.empirefullggk.empirefullggk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Every test runs on this one Robolectric configuration, so the engine stand-in loads into one
 * sandbox, as the store build's activity loads it. CyvilorSystem's static state is reset before
 * each test, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CyvilorTestCase
{
	static
	{
		// A JNI library can be loaded by only one class loader in a process.
		System.loadLibrary("empirewar");
	}

	@Before
	public void resetCyvilorSystem() throws Exception
	{
		// Private statics are reached by reflection; without this, the previous test's activity
		// and CyvilorSystem would carry over into the next test.
		for(String name : new String[] { "_activity", "_CyvilorSystem" })
		{
			Field field = CyvilorSystem.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		CyvilorSystem.iContentsWidth = CyvilorSystem.iContentsHeight = -1;
		CyvilorSystem.bForceReturn = false;
		CyvilorSystem.eventQueue.clear();
		CyvilorSystem.messageQueue.clear();
	}

	static empirefullggk launch()
	{
		return Robolectric.buildActivity(empirefullggk.class).setup().get();
	}

	static CyvilorSystem system()
	{
		return (CyvilorSystem) NativeFuntion.systemListener;
	}

	/** One frame of the game view that CyvilorSystem set as the content view. */
	static void frame()
	{
		// Child 0 of the content frame is the game view; onDrawFrame ignores its GL10 argument, so
		// null is passed.
		ViewGroup content = (ViewGroup) CyvilorSystem.GetActivity().findViewById(android.R.id.content);
		((CyvilorGraphic) content.getChildAt(0)).onDrawFrame(null);
	}

	/** What reached the engine stand-in so far, one line a call. */
	static List<String> engine()
	{
		List<String> calls = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeFuntion"))
		{
			// Only lines starting with native are kept, so other NativeFuntion log lines do not
			// count as engine calls.
			if(item.msg.startsWith("native")) calls.add(item.msg);
		}
		return calls;
	}

	/** Asserts what reached the engine since the last check, then forgets it. */
	static void assertEngine(String... expected)
	{
		assertEquals(Arrays.asList(expected), engine());
		ShadowLog.clear();
	}
}
