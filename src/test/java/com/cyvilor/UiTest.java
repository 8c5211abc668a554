/*
 * Tests EnterEditBox's editor actions and its input connection. It also tests how EnterEditBox and
 * InnerWebView draw themselves as one textured quad into GL. RecordingGL is a proxy GL10 that
 * keeps each call's name and the floats of the quad, so the drawing code runs without a GL
 * context. The assertions then check the vertex and texture coordinates the views derive from
 * their frames.
 */
package com.cyvilor;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.cyvilor.ui.EnterEditBox;
import com.cyvilor.ui.InnerWebView;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class UiTest extends CyvilorTestCase
{
	/** A GL10 that records the calls the renderer's part makes: their names and the quad's floats. */
	static class RecordingGL
	{
		List<String> calls = new ArrayList<String>();
		float[] vertices, texCoords;
		float envMode;

		GL10 gl()
		{
			// Every GL10 call is recorded and returns null, which suits GL10's void methods.
			// args[3] of the pointer calls is the Buffer, and args[2] of glTexEnvf is the param.
			// glGenTextures hands back 7 so the code under test gets a nonzero texture name.
			return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				calls.add(method.getName());
				if(method.getName().equals("glVertexPointer")) vertices = floats(args[3]);
				if(method.getName().equals("glTexCoordPointer")) texCoords = floats(args[3]);
				if(method.getName().equals("glGenTextures")) ((int[]) args[1])[0] = 7;
				if(method.getName().equals("glTexEnvf")) envMode = (Float) args[2];
				return null;
			});
		}

		static float[] floats(Object buffer)
		{
			// Reading from a duplicate leaves the position of the caller's buffer unchanged.
			FloatBuffer floats = ((FloatBuffer) buffer).duplicate();
			float[] values = new float[floats.remaining()];
			floats.get(values);
			return values;
		}
	}

	/**
	 * Measures exactly to the given size and then lays out, so a view without a parent gets these
	 * bounds; for example (10, 100, 266, 164) gives 256 by 64.
	 */
	static void place(View view, int left, int top, int right, int bottom)
	{
		view.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
		view.layout(left, top, right, bottom);
	}

	/** J18 */
	@Test
	public void enterEditBox()
	{
		Activity activity = launch();
		ShadowLog.clear();
		EnterEditBox box = new EnterEditBox(activity);
		box.setText("attack");
		// NEXT stores the text in lastText and keeps it in the box, while SEND below stores it and
		// then clears the box.
		box.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertEquals("attack", box.lastText);
		assertEquals("attack", box.getText().toString());
		box.setText("hello all");
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("hello all", box.lastText);
		assertEquals("", box.getText().toString());
		box.setText("other");
		box.setSelection(5);
		box.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("other", box.lastText);
		// The events queued by the editor actions reach the engine only on a frame, ahead of its
		// render.
		frame();
		assertEngine("nativeHandleEvent 2 -5 0 0 0", "nativeHandleEvent 2 -10 0 0 0", "nativeRender");

		// Text committed inside a batch edit is appended to the box, and lastText holds the result
		// once the batch ends.
		InputConnection input = box.onCreateInputConnection(new EditorInfo());
		input.beginBatchEdit();
		input.commitText(" more", 1);
		input.endBatchEdit();
		assertEquals("other more", box.lastText);

		place(box, 10, 100, 266, 164);
		RecordingGL recording = new RecordingGL();
		box.drawTexture(recording.gl());
		// GL y runs up from the screen's bottom, so view top 100 becomes iScreenHeight - 100 and
		// bottom 164 becomes iScreenHeight - 164.
		float top = CyvilorSystem.iScreenHeight - 100, bottom = CyvilorSystem.iScreenHeight - 164;
		assertArrayEquals(new float[] { 10, top, 266, top, 10, bottom, 266, bottom }, recording.vertices, 0);
		// The 256 by 64 box covers half the texture in each direction, so the texture is larger
		// than the box.
		assertArrayEquals(new float[] { 0, 0, 0.5f, 0, 0, 0.5f, 0.5f, 0.5f }, recording.texCoords, 0);
		assertEquals("glDrawArrays", recording.calls.get(recording.calls.size() - 1));
		assertTrue(recording.calls.contains("glGenTextures"));
		// The text is applied as drawn: GL_BLEND with the default black colour would invert it.
		assertEquals(GL10.GL_MODULATE, recording.envMode, 0);
	}

	/** J19 */
	@Test
	public void innerWebViewTexture()
	{
		Activity activity = launch();
		InnerWebView web = new InnerWebView(activity);
		// A new InnerWebView starts hidden.
		assertEquals(View.INVISIBLE, web.getVisibility());
		web.setVisibility(View.VISIBLE);
		web.loadUrl("http://game.example/board");
		// WebView hands its frame to the web engine, which the host lacks: the frame is set as it would.
		ReflectionHelpers.setField(web, "mTop", 70);
		ReflectionHelpers.setField(web, "mRight", 320);
		ReflectionHelpers.setField(web, "mBottom", 470);

		RecordingGL recording = new RecordingGL();
		web.drawTexture(recording.gl());
		// The frame is 320 wide and 400 high (470 - 70), and the bitmap is 512 on each side, which
		// covers both.
		assertEquals(512, web.bitmap.getWidth());
		assertEquals(512, web.bitmap.getHeight());
		// Here the quad runs from y 0 up to the frame height 400, and the texture coordinates span
		// the whole texture, 0 to 1.
		assertArrayEquals(new float[] { 0, 400, 320, 400, 0, 0, 320, 0 }, recording.vertices, 0);
		assertArrayEquals(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 }, recording.texCoords, 0);
		// The texture is generated and bound before any other GL call.
		assertEquals(Arrays.asList("glGenTextures", "glBindTexture"), recording.calls.subList(0, 2));
		assertEquals("glDrawArrays", recording.calls.get(recording.calls.size() - 1));
		assertEquals(GL10.GL_MODULATE, recording.envMode, 0);
	}
}
