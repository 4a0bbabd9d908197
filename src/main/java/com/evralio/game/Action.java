/*
 * Groups one animation's frames with its name, frame rate and count; initialize and reset pass
 * through to each non-null frame and do nothing when the array is null.
 */
package com.evralio.game;

public class Action {

	public Frame[] frames;

	public String actionName = null;
	public float frameRate = 0;
	public int framesCount = 0;

	public void initialize(GameGraphics gameGraphics) {
		if (frames != null) {
			for (Frame frame : frames) {
				if (frame != null) {
					frame.initialize(gameGraphics);
				}
			}
		}
	}

	public void reset() {
		if (frames != null) {
			for (Frame frame : frames) {
				if (frame != null) {
					frame.reset();
				}
			}
		}
	}
}
