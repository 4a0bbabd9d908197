/*
 * Canvas-based graphics backend: beginFrame locks the surface's canvas, draw calls paint onto it
 * and endFrame posts it, so draws belong between those two calls. Bitmaps sit in a map under
 * integer handles the class issues; a draw that finds none reloads it from the frame's URI before
 * throwing.
 */
package com.evralio.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

public class Game2D extends GameAbstractGraphics {

	private Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	private int bitmapCounter = 0;

	private Matrix matrix = new Matrix();

	private Canvas canvas;

	@Override
	public boolean beginFrame() {
		// lockCanvas gives null when the surface cannot be drawn on; beginFrame then returns false
		// and endFrame skips posting.
		canvas = surfaceHolder.lockCanvas(null);
		return (canvas != null);
	}

	@Override
	public void endFrame() {
		if (canvas != null) {
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void drawImage(Frame frame, RectF r, boolean spriteFlippedHorizontal,
			boolean spriteFlippedVertical, Paint p, int rotationAngle, float rotationPivotX,
			float rotationPivotY) {
		// Built as flip times rotate times scale times translate, so a bitmap point is moved to
		// r's corner, stretched to r's size about that corner, rotated about the pivot, then
		// mirrored about r's centre.
		matrix.reset();

		if (rotationAngle != 0) {
			matrix.setRotate(rotationAngle, rotationPivotX, rotationPivotY);
		}
		if (!frame.preScale) {
			// Example: a 100-pixel-wide frame drawn into a 150-wide r gives dx 1.5; prescaled
			// bitmaps already match r and skip this.
			float dx = (r.width() / frame.rect.width());
			float dy = (r.height() / frame.rect.height());
			if (dx != 1 || dy != 1) {
				matrix.preScale(dx, dy, r.left, r.top);
			}
		}
		matrix.preTranslate(r.left, r.top);
		if (spriteFlippedHorizontal || spriteFlippedVertical) {
			matrix.postScale((spriteFlippedHorizontal ? -1 : 1), (spriteFlippedVertical ? -1 : 1),
					r.left + r.width() / 2f, r.top + r.height() / 2f);
		}

		Bitmap b = bitmaps.get(frame.imageHandle);
		// Stale entries under both the handle and the URI key are dropped before reloading.
		if (b == null && frame.uri != null) {
			unloadImageByHandle(frame.imageHandle);
			unloadImageByKey(frame.uri.toString());
			this.loadImage(frame);
			b = bitmaps.get(frame.imageHandle);
		}
		if (b == null) {
			throw new RuntimeException("Cannot locate "
					+ ((frame.uri != null) ? frame.uri.toString() : null));
		}
		// The caller's paint is changed on each call, so its filter, anti-alias and dither flags
		// match the last frame drawn.
		p.setFilterBitmap(frame.filterBitmap);
		p.setAntiAlias(frame.antiAlias);
		p.setDither(frame.dither);

		canvas.drawBitmap(b, matrix, p);
	}

	@Override
	public void fastDrawImage(Frame frame, RectF r, Paint p) {
		Rect src = frame.rect;

		if (frame.preScale) {
			// With preScale the bitmap already has the target size, so the source is the target
			// rectangle's size taken from the bitmap's origin.
			src = new Rect(0, 0, (int) r.width(), (int) r.height());
		}

		Bitmap b = bitmaps.get(frame.imageHandle);
		if (b == null && frame.uri != null) {
			unloadImageByHandle(frame.imageHandle);
			unloadImageByKey(frame.uri.toString());
			this.loadImage(frame);
			b = bitmaps.get(frame.imageHandle);
		}
		if (b == null) {
			throw new RuntimeException("Cannot locate "
					+ ((frame.uri != null) ? frame.uri.toString() : null));
		}
		// The source rectangle is stretched to r, so without preScale the whole unscaled frame
		// fills r.
		canvas.drawBitmap(b, src, r, p);
	}

	@Override
	public void drawText(String string, float x, float y, Paint textPaint) {
		canvas.drawText(string, x, y, textPaint);
	}

	@Override
	public void drawColor(int clearColor) {
		canvas.drawColor(clearColor);
	}

	@Override
	public void initialize(SurfaceHolder surfaceHolder) {
		super.initialize(surfaceHolder);
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
	}

	@Override
	protected int doLoadImageFromBitmap(Bitmap bitmap, int imageHandle) {
		// -1 asks for a new handle: the counter is incremented first, so issued handles start at
		// 1; any other handle has its map entry replaced.
		if (imageHandle == -1) {
			bitmapCounter++;
			imageHandle = bitmapCounter;
		}
		bitmaps.put(imageHandle, bitmap);
		return imageHandle;
	}

	@Override
	protected void doUnloadImageByHandle(int imageHandle) {
		// Unknown handles are ignored; a removed bitmap is recycled, so it must not be drawn
		// afterwards.
		Bitmap b = bitmaps.remove(imageHandle);
		if (b != null) {
			b.recycle();
		}
	}

	/**
	 * @return the canvas
	 */
	public Canvas getCanvas() {
		return canvas;
	}
}
