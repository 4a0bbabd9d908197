/*
 * Background entity whose type id comes from the level's background group; it advances its
 * animation on each step and saves state under the "background" prefix.
 */
package com.evralio.game;

public class GameBackground extends GameAnimatedEntity {
	
	private static final String STATE_PREFIX = "background";

	public GameBackground(GameGraphics gameGraphics, float screenZoom,
			GameLevel level) {
		super(gameGraphics, screenZoom, level,level.levelBackgroundGroup.id);
	}

	@Override
	/** Advances time and the animation frame */
	public void step(float timeStep) {
		super.step(timeStep);
		this.changeFrame();
	}
	
	@Override
	protected String getStatePrefix() {
		return STATE_PREFIX;
	}
	
	@Override
	public GameBackground clone() {
		return (GameBackground) super.clone();
	}
}
