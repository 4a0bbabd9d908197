/*
 * Tracks the drawing surface size and a zoom factor relative to a reference resolution, and caches
 * loaded images by URI string so that a URI is decoded only until it is unloaded. Rendering
 * backends subclass it and supply the upload and release of images through doLoadImageFromBitmap
 * and doUnloadImageByHandle. initialize must run first: it stores the holder, reads the surface
 * size and sets the zoom. Loading resolves the URI to a file through GameAssets, decodes it,
 * optionally scales and converts it, and stores the handle the subclass returns; unloading removes
 * cache entries and then calls the subclass hook.
 */
package com.evralio.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements screen and image features that are independent from render technology
 * 
 */
public abstract class GameAbstractGraphics implements GameGraphics {
	protected int ethalonHeight = 480;
	protected int ethalonWidth = 800;
	protected float screenZoom = 1;
	
	protected int surfaceHeight;
	protected int surfaceWidth;

	protected SurfaceHolder surfaceHolder;
	
	private TreeMap<String, Integer> imageCache = new TreeMap<String, Integer>();

	public void setScreenZoom(float screenZoom) {
		this.screenZoom = screenZoom;
	}

	public float getScreenZoom() {
		return screenZoom;
	}

	public int getHeight() {
		return surfaceHeight;
	}

	public int getWidth() {
		return surfaceWidth;
	}

	public void initialize(SurfaceHolder surfaceHolder) {
		Rect surfaceFrame = surfaceHolder.getSurfaceFrame();
		this.surfaceHolder = surfaceHolder;
		this.surfaceWidth = surfaceFrame.width();
		this.surfaceHeight = surfaceFrame.height();
		
		if (surfaceWidth > surfaceHeight) {
			ethalonWidth = 800;
			ethalonHeight = 480;
		} else {
			ethalonWidth = 480;
			ethalonHeight = 800;
		}
		float hZoom = (float) surfaceHeight / (float)ethalonHeight;
		float wZoom = (float) surfaceWidth / (float)ethalonWidth;
		// The larger ratio wins, so the scaled reference covers the whole surface in both
		// directions: a 1280x720 landscape surface gives hZoom 1.5 and wZoom 1.6, so the zoom is
		// 1.6.
		screenZoom = Math.max(hZoom, wZoom);
	}

	public void surfaceChanged(SurfaceHolder holder, int width,
			int height) {
		// Only the stored size and holder change here; the reference orientation and screenZoom
		// keep the values set by initialize.
		surfaceHolder = holder;
		surfaceWidth = width;
		surfaceHeight = height;
	}

	public void destroy() {
	}
	
	/**
	 * Loads a PNG/JPG/etc from "file:///" or "file:///android_asset/" URIs 
	 */
	public int loadImage(Frame frame) {
		return doLoadImageFromUri(
				frame.uri,
				frame.imageHandle,
				frame.preScale,
				frame.useRGB565,
				frame.scaledWidth,
				frame.scaledHeight);
	}

	public int loadImageFromUri(Uri uri, int imageHandle,GameBitmapConfiguration gameBitmapConfiguration) {
		return doLoadImageFromUri(
				uri,
				imageHandle,
				gameBitmapConfiguration.preScale,
				gameBitmapConfiguration.useRGB565,
				gameBitmapConfiguration.scaledWidth,
				gameBitmapConfiguration.scaledHeight);
	}

	private int doLoadImageFromUri(Uri uri,  int imageHandle, 
			boolean preScale,boolean useRGB565,
			int scaledWidth, int scaledHeight) {
		Bitmap bitmap = null;
		int handle;
		final String bitmapKey = uri.toString();
		
		Integer cachedHandle = imageCache.get(bitmapKey);
		// On a cache hit the stored handle is returned without decoding, and the imageHandle
		// argument and the scaling options of this call are ignored.
		if (cachedHandle != null) {
			handle = cachedHandle.intValue();
		} else {
			String path = GameAssets.get().getFilePath(uri);
			File pathFile = new File(path);
			// An asset not yet copied into the cache directory is extracted on demand; extractFile
			// strips the asset URI prefix itself.
			if (!pathFile.exists()) {
				GameAssets.get().extractFile(uri.toString());
			}
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null) {
				// Fallback: the URI string itself is tried as a file path.
				bitmap = BitmapFactory.decodeFile(uri.toString());
			}
			
			if (bitmap != null) {
				if (preScale) {
					bitmap = Bitmap.createScaledBitmap(bitmap,scaledWidth,scaledHeight,true);
				}
				if (useRGB565) {
					bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
				}
			}

			// If both decodes failed, a null bitmap reaches the subclass, and whatever handle it
			// returns is still cached under this URI.
			handle = doLoadImageFromBitmap(bitmap,imageHandle);
			imageCache.put(bitmapKey, handle);
		}
		return handle;
	}
	
	protected abstract int doLoadImageFromBitmap(Bitmap bitmap,int imageHandle);
	
	public void unloadImageByHandle(int imageHandle) {
		// Keys are gathered first because unloadImageByKey removes entries from the map, which
		// must not happen while iterating it; several URIs may share one handle.
		List<String> keysForRemove = new ArrayList<String>();
		for (Map.Entry<String, Integer> mapEntry : this.imageCache.entrySet()) {
			if (mapEntry.getValue() != null && mapEntry.getValue().intValue() == imageHandle) {
				keysForRemove.add(mapEntry.getKey());
			}
		}
		if (keysForRemove.size() > 0) {
			for (String key : keysForRemove) {
				unloadImageByKey(key);
			}
		}
	}
	
	protected abstract void doUnloadImageByHandle(int imageHandle);

    public void unloadImageByKey(String bitmapKey) {
    	Integer imageHandleDel = imageCache.remove(bitmapKey);
    	// The subclass hook runs only when the key was present, so unloading an unknown key does
    	// nothing.
    	if (imageHandleDel != null) {
    		doUnloadImageByHandle(imageHandleDel);
    	}
    }
    
    
}
