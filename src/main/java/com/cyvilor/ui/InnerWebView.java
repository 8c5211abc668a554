/*
 * Works as a WebView that can be copied into an OpenGL ES 1.x texture and drawn as a quad at its
 * screen position. The constructor enables JavaScript and the drawing cache and starts the view
 * hidden. drawTexture calls updateTexture, which calls UpdateBitmap, so each draw scales the
 * current drawing cache to 512x512 and re-uploads it. Nothing is drawn when the cache is
 * unavailable.
 */
package com.cyvilor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyvilor.CyvilorSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class InnerWebView extends WebView {
	int texture = 0, textures[] = new int[1];
	float[] pos = new float[8], uv = new float[8];

	/**
	 * bitmap is null whenever the drawing cache could not be obtained.
	 */
	public Bitmap bitmap;

	public InnerWebView(Context context) {
		super(context);

		WebSettings s = this.getSettings();

		s.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Pages may run JavaScript and open windows from script without a user gesture.
		s.setJavaScriptCanOpenWindowsAutomatically(true);
		s.setJavaScriptEnabled(true);
		s.setSupportZoom(false);

		// UpdateBitmap reads its pixels from this drawing cache.
		this.setDrawingCacheEnabled(true);
		this.setDrawingCacheBackgroundColor(0);

		// The view starts hidden; PopupWebView makes it visible once it is created.
		this.setVisibility(View.INVISIBLE);
		this.setInitialScale(100);

		this.setScrollbarFadingEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);

		this.setFocusable(true);

	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	/**
	 * The cache is scaled to 512x512 whatever the view's shape, so a 300x400 view is stretched to
	 * a square. Drawing it back on the view's rectangle undoes the stretch.
	 */
	public void UpdateBitmap() {
		this.setDrawingCacheEnabled(true);
		this.setDrawingCacheBackgroundColor(0);

		if (this.isDrawingCacheEnabled()) {
			if (this.getDrawingCache() != null)
				bitmap = Bitmap.createScaledBitmap(this.getDrawingCache(), 512, 512, true);
			else
				bitmap = null;
		} else
			bitmap = null;
	}

	/**
	 * Matches EnterEditBox.updateTexture, except it also returns false when no cache bitmap
	 * exists, in which case drawTexture draws nothing.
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

			pos[0] = pos[4] = l;
			pos[1] = pos[3] = CyvilorSystem.iScreenHeight - t;
			pos[2] = pos[6] = r;
			pos[5] = pos[7] = CyvilorSystem.iScreenHeight - b;

			uv[0] = uv[4] = 0;
			uv[1] = uv[3] = 0;
			// The whole texture maps onto the view, because the scaled bitmap holds the entire
			// view.
			uv[2] = uv[6] = 1;
			uv[5] = uv[7] = 1;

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

}
