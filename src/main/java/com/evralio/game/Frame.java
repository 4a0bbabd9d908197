/*
 * Describes one sprite image and its collision polygon. initialize initializes the region points
 * before building a closed path and bounds through them, then sets the unscaled source rectangle,
 * the screen-scaled size and the asset URI, and gets an image handle from GameGraphics; reset
 * clears the path, which initialize only appends to.
 */
package com.evralio.game;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

public class Frame {

	public String assetsPath = null;

	public int height = 0;
	public int width = 0;

	public boolean exactRegion = false;
	public boolean collide = true;
	public boolean preScale = false;
	public boolean useRGB565 = false;
	public boolean filterBitmap = true;
	public boolean antiAlias = true;
	public boolean dither = true;

	public int frameCenterDeviationX = 0;
	public int frameCenterDeviationY = 0;
	public int pivotCenterDeviationX = 0;
	public int pivotCenterDeviationY = 0;

	public int pointsCount = 0;
	public Point[] regionPoints;

	/**
	 * Stays -1 until initialize stores the handle returned by GameGraphics.loadImage.
	 */
	public int imageHandle = -1;

	public int scaledWidth = 800;
	public int scaledHeight = 480;

	public Path path = new Path();
	public RectF bounds = new RectF();

	public Rect rect = new Rect();

	public Uri uri;

	public void initialize(GameGraphics gameGraphics) {
		if (regionPoints != null) {
			for (Point point : regionPoints) {
				if (point != null) {
					point.initialize(gameGraphics);
				}
			}
		}

		if (regionPoints != null && regionPoints.length > 0) {
			path.moveTo(regionPoints[0].x, regionPoints[0].y);
			for (int i = 1; i < regionPoints.length; i++) {
				path.lineTo(regionPoints[i].x, regionPoints[i].y);
			}
			path.close();
			path.computeBounds(bounds, true);
		}

		rect.left = 0;
		rect.top = 0;
		rect.right = width;
		rect.bottom = height;

		// Example: 100 by 60 at screen zoom 1.5 gives 150 by 90; the casts truncate, and these
		// values replace the 800 by 480 defaults.
		scaledHeight = (int) (height * gameGraphics.getScreenZoom());
		scaledWidth = (int) (width * gameGraphics.getScreenZoom());

		// Game2D reloads a missing bitmap from this URI and uses its string as a key.
		uri = Uri.parse("file:///android_asset/" + assetsPath);

		imageHandle = gameGraphics.loadImage(this);
	}

	public void reset() {
		if (regionPoints != null) {
			for (Point point : regionPoints) {
				if (point != null) {
					point.reset();
				}
			}
		}

		path.reset();
		bounds.setEmpty();
		rect.setEmpty();
	}
}
