package com.evralio.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The device's display surface, which Robolectric does not give: a canvas that draws into a
 * bitmap, and a count of the frames posted.
 */
public class BitmapSurfaceHolder implements SurfaceHolder {
    /**
     * 480 x 800 is the size of the shipped paintings, so one puzzle pixel maps to one surface
     * pixel.
     */
    public final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
    private Bitmap posted;
    private int frames;

    /**
     * The game thread posts frames while the test thread reads them, so the count and the last
     * frame are read under the same lock.
     */
    public synchronized int frames() {
        return frames;
    }

    /** The last posted frame. */
    public synchronized Bitmap posted() {
        return posted;
    }

    /** Waits until the given count of frames has been posted, or fails after five seconds. */
    public void awaitFrames(int count) throws InterruptedException {
        // The test polls every 10 ms and gives up after 5 s, so a stalled game loop fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 5000;
        while (frames() < count) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("only " + frames() + " frames posted");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Every lock returns a canvas on the same bitmap and ignores the dirty rectangle.
     */
    @Override public Canvas lockCanvas(Rect dirty) { return new Canvas(bitmap); }
    @Override public Canvas lockCanvas() { return lockCanvas(null); }
    @Override public synchronized void unlockCanvasAndPost(Canvas canvas) {
        // A copy is taken at post time so that posted() keeps the finished frame while the game
        // draws the next one into bitmap.
        posted = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        frames++;
    }
    @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
    /**
     * No real Surface exists here.
     */
    @Override public Surface getSurface() { return null; }
    @Override public void addCallback(Callback callback) { }
    @Override public void removeCallback(Callback callback) { }
    @Override public boolean isCreating() { return false; }
    @Override public void setType(int type) { }
    @Override public void setFixedSize(int width, int height) { }
    @Override public void setSizeFromLayout() { }
    @Override public void setFormat(int format) { }
    @Override public void setKeepScreenOn(boolean screenOn) { }
}
