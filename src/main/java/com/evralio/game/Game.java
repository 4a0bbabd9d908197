/*
 * Contract between the game loop and a game: it receives graphics and sound, advances in onFrame
 * by a time delta, handles key, touch and sensor input, and saves or restores its state as a
 * Bundle.
 */
package com.evralio.game;

import android.os.Bundle;
import android.view.MotionEvent;

public interface Game {

	public void initializeGraphics(GameGraphics newGraphics);

	public void initializeSound(GameSound newSound);

	public void reset();

	public boolean onFrame(GameGraphics gameGraphics, float timeDelta);

	public void destroy();

	public boolean onKeyDown(final int keyCode);

	public boolean onKeyUp(final int keyCode);

	public void onTouchEvent(final MotionEvent motionEvent);

	public void onSensorChanged(final int sensor, final float values[]);

	public void loadStateBundle(final Bundle bundle);

	public Bundle saveStateBundle();

	public int getSupportedSensors();
}
