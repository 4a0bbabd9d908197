/*
 * Base for collision shapes that expose their outline as a Path; it sets up one translucent red
 * fill paint for the class and makes the interface's draw do nothing.
 */
package com.evralio.game;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public abstract class AbstractCollisionRegion implements CollisionRegion {

	public static final boolean drawRegion = false;
	private static final Paint regionPaint;

	static {
		regionPaint = new Paint();
		regionPaint.setColor(Color.RED);
		regionPaint.setStyle(Paint.Style.FILL);
		regionPaint.setAlpha(100);
	}

	public abstract CollisionRegion clone();

	protected abstract Path getCollisionRegionPath();

	public void draw(GameGraphics gameGraphics, float zoom) {
		// region drawing is disabled
	}

}
