/*
 * Works as an EditText that can also paint itself into an OpenGL ES 1.x texture and draw that
 * texture as a quad at the view's screen position. drawTexture calls updateTexture, which calls
 * UpdateBitmap, so each draw re-renders the view into a fixed bitmap and re-uploads it. These GL
 * calls need the thread that owns the current GL context. Finishing input with Done or Next, or
 * with Send, stores the text in lastText and pushes an event through CyvilorSystem.onPushEvent.
 */
package com.cyvilor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvilor.CyvilorSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class EnterEditBox extends EditText implements TextView.OnEditorActionListener {
	/**
	 * A texture value of 0 means no GL texture has been generated yet; textures is the out-array
	 * glGenTextures writes into.
	 */
	int texture = 0, textures[] = new int[1];
	/**
	 * pos holds four 2D vertices and uv their four texture coordinates, in triangle-strip order.
	 */
	float[] pos = new float[8], uv = new float[8];

	/**
	 * lastText is refreshed after every batch edit and every editor action.
	 */
	public String lastText = new String();

	/**
	 * This is the fixed 512x128 offscreen target the view paints into; only its top-left region
	 * the size of the view is sampled.
	 */
	public Bitmap bitmap = Bitmap.createBitmap(512, 128, Bitmap.Config.ARGB_8888);

	public EnterEditBox(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	public void UpdateBitmap() {
		// Erasing to fully transparent first keeps glyphs from the previous frame from showing
		// through, since super.draw only paints over the bitmap.
		bitmap.eraseColor(0);
		Canvas canvas = new Canvas(bitmap);
		super.draw(canvas);
	}

	/**
	 * Returns false only when gl is null. The first call generates a texture and sets linear
	 * filtering and edge clamping; later calls just rebind it and re-upload the bitmap.
	 */
	public boolean updateTexture(GL10 gl) {
		if (gl != null) {
			UpdateBitmap();
			if (bitmap != null) {
				if (texture == 0) {
					gl.glGenTextures(1, textures, 0);
					texture = textures[0];

					gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

					gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
					gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
					gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
					gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
					gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				} else {
					gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				}

				return true;
			}
		}
		return false;
	}

	/**
	 * Forgets the texture name, so the next updateTexture generates and configures a new one.
	 */
	public void clearTexture() {
		texture = 0;
	}

	public void drawTexture(GL10 gl) {
		if (updateTexture(gl)) {
			float l = this.getLeft();
			float r = this.getRight();
			float t = this.getTop();
			float b = this.getBottom();

			float w = this.getWidth();
			float h = this.getHeight();

			// GL y grows upward, so view y values are flipped against the screen height. With
			// height 800, top 100 and bottom 164, the strip is (l,700), (r,700), (l,636), (r,636).
			pos[0] = pos[4] = l;
			pos[1] = pos[3] = CyvilorSystem.iScreenHeight - t;
			pos[2] = pos[6] = r;
			pos[5] = pos[7] = CyvilorSystem.iScreenHeight - b;

			uv[0] = uv[4] = 0;
			uv[1] = uv[3] = 0;
			// This samples only the part of the bitmap the view painted. A 256x64 view gives u =
			// 256/512 = 0.5 and v = 64/128 = 0.5.
			uv[2] = uv[6] = w / bitmap.getWidth();
			uv[5] = uv[7] = h / bitmap.getHeight();

			// Each float takes Float.SIZE/Byte.SIZE = 4 bytes, so 8 floats need 32 bytes. Native
			// byte order is required for GL to read the direct buffers correctly.
			ByteBuffer vbb = ByteBuffer.allocateDirect(pos.length * (Float.SIZE / Byte.SIZE));
			vbb.order(ByteOrder.nativeOrder());

			ByteBuffer vbb2 = ByteBuffer.allocateDirect(uv.length * (Float.SIZE / Byte.SIZE));
			vbb2.order(ByteOrder.nativeOrder());

			FloatBuffer vertexBuffer = vbb.asFloatBuffer();
			vertexBuffer.put(pos);
			vertexBuffer.position(0);

			FloatBuffer vertexBuffer2 = vbb2.asFloatBuffer();
			vertexBuffer2.put(uv);
			vertexBuffer2.position(0);

			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
			gl.glActiveTexture(GL10.GL_TEXTURE0);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, vertexBuffer2);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Log.e("EnterEditBox", "onEditorAction KeyEvent" + event);
		return false;
	}

	@Override
	public void onEditorAction(int actionCode) {
		Log.e("EnterEditBox", "onEditorAction actionCode = " + actionCode);

		// "Next" is handled like "Done"
		if (actionCode == EditorInfo.IME_ACTION_NEXT)
			actionCode = EditorInfo.IME_ACTION_DONE;
		// Send clears the field after copying it, so lastText still holds what was submitted. Done
		// leaves the text in place; each case pushes its own event code.
		if (actionCode == EditorInfo.IME_ACTION_DONE) {
			lastText = getText().toString();
			Log.e("EnterEditBox", "lastText = " + lastText);
			CyvilorSystem.onPushEvent(2, -5, 0);
		} else if (actionCode == EditorInfo.IME_ACTION_SEND) {
			lastText = getText().toString();
			getText().clear();
			Log.e("EnterEditBox", "lastText = " + lastText);
			CyvilorSystem.onPushEvent(2, -10, 0);
		} else {
			lastText = getText().toString();
			Log.e("EnterEditBox", "lastText = " + lastText);
			// Any other action still records the text, then falls back to EditText's default
			// handling.
			super.onEditorAction(actionCode);
		}
	}

	@Override
	public void onBeginBatchEdit() {
		Log.e("EnterEditBox", "onBeginBatchEdit");
		super.onBeginBatchEdit();
	}

	@Override
	public void onEndBatchEdit() {
		Log.e("EnterEditBox", "onEndBatchEdit");
		super.onEndBatchEdit();
		// invalidate() asks the framework to redraw the view after the edit, and lastText tracks
		// the text as of the finished batch.
		invalidate();

		lastText = getText().toString();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("EnterEditBox", "onKeyDown" + event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.e("EnterEditBox", "onKeyUp" + event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onCommitCompletion(CompletionInfo text) {
		Log.e("EnterEditBox", "onCommitCompletion" + text);
		super.onCommitCompletion(text);
	}

}
