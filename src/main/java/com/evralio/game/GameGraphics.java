package com.evralio.game;

import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.SurfaceHolder;

/**
 * Interface for handling game graphics.
 */
public interface GameGraphics {
  /**
   * Frees resources held by the graphics system.
   */
  public void destroy();

  /**
   * Initializes this game graphics.
   */
  public void initialize(SurfaceHolder surfaceHolder);

  /**
   * Instruct graphics that the surface has changed and that
   * the graphics themselves may have to be updated to fit a
   * new screen resolution.
   * @param surfaceHolder the surface to render to.
   * @param width the new width for the canvas.
   * @param height the new height for the canvas.
   */
  public void surfaceChanged(SurfaceHolder surfaceHolder, int width, int height);

  /**
   * Size of the drawing surface; GameEntity divides these by two to get the screen center, so the
   * values must be set before entities are initialized.
   */
  public int getWidth();
  public int getHeight();

  /**
   * Draw Text on screen to location x, y with paint.
   * @param text string to draw
   * @param x during the draw
   * @param y during the draw
   * @param paint paint to apply for the text
   */
  void drawText(String text, float x, float y, Paint paint);

  /**
   * Draw the color onto the entire surface.
   */
  void drawColor(int color);

  /**
   * Draw an image onto the current surface.
   * @param frame the frame to draw.
   * @param destination the destination for the frame.
   * @param spriteFlippedHorizontal flip horizontal.
   * @param spriteFlippedVertical flip vertical.
   * @param paint the paint to use.
   * @param rotationAngle the angle to rotate the frame about
   *        its pivot.
   * @param rotationPivotX the x coordinate of the
   *        rotation pivot.
   * @param rotationPivotY the y coordinate of the
   *        rotation pivot.
   */
  public void drawImage(Frame frame, RectF destination, boolean spriteFlippedHorizontal,
                        boolean spriteFlippedVertical, Paint paint, int rotationAngle,
                        float rotationPivotX, float rotationPivotY);

  /**
   * Draw an image onto the current surface.
   * @param frame the frame to draw.
   * @param destination the destination for the frame.
   * @param paint the paint to use.
   */
  public void fastDrawImage(Frame frame, RectF destination, Paint paint);

  /**
   * Removes the image from the graphics system by key.
   */
  public void unloadImageByKey(String key);

  /**
   * Removes the image from the graphics system by handle.
   */
  public void unloadImageByHandle(int handle);

  /**
   * The graphics system is ready to draw to its surface.
   * @return false if the surface cannot be drawn to.
   */
  boolean beginFrame();

  /**
   * The graphics system should finish any drawing of the current frame.
   */
  void endFrame();

  /**
   * Loads the image for the given frame.
   * @param frame the frame to load.
   */
  int loadImage(Frame frame);

  /**
   * Loads an image from the uri.
   * @param uri to load.
   * @param imageHandle the handle to reuse, or -1 for a new one.
   * @param gameBitmapConfiguration the bitmap configuration to use.
   */
  int loadImageFromUri(Uri uri, int imageHandle, GameBitmapConfiguration gameBitmapConfiguration);

  /**
   * Zoom factor applied to the screen.
   */
  float getScreenZoom();
  /**
   * The zoom factor applied to the whole screen, separate from the per-entity zoom passed to draw.
   */
  void setScreenZoom(float screenZoom);
}
