/*
 * Animated game object whose current action and frame define a collision region, plus a thin
 * trajectory region along the line from the previous to the current region centre.
 * applyFrameChange copies frame and transform values from a GameEntity, then rebuilds region and
 * trajectory; collides tests region against region, then against the other entity's trajectory.
 * initialize must run first to pass GameGraphics down to actions and frames.
 */
package com.evralio.game;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class Entity implements Cloneable {

	protected GameGraphics gameGraphics;
	public CollisionRegion collisionRegion;

	public static final boolean drawTrajectory = false;

	public String ref = null;

	/**
	 * Start at -1, are overwritten only by applyValues and are not restored by reset.
	 */
	public int centerX = -1;
	public int centerY = -1;

	public boolean calculateRegion = true;
	protected boolean calculateTrajectory = true;

	public Action[] actions;
	public int actionsCount = 0;
	public int currentActionId = 0;
	public int currentFrameId = 0;

	/**
	 * A centre of (0, 0) counts as not yet computed in calculateTrajectory, so no trajectory is
	 * built until both centres are off the origin.
	 */
	public int previousRegionCenterX = 0;
	public int previousRegionCenterY = 0;
	public int regionCenterX = 0;
	public int regionCenterY = 0;

	public int x = 0;
	public int y = 0;
	public float zoom = 1;
	public boolean spriteFlippedVertically;
	public boolean spriteFlippedHorizontally;
	public int rotationAngle = 0;
	public boolean regionCalculated = false;
	public boolean trajectoryCalculated = false;

	protected Path trajectoryRegionPath = new Path();
	protected Region trajectoryRegion = new Region();
	protected Region trajectoryRegionPathClip = new Region();
	protected RectF trajectoryRegionPathRect = new RectF();

	private static final Paint trajectoryPaint;
	static {
		trajectoryPaint = new Paint();
		trajectoryPaint.setColor(Color.GRAY);
		trajectoryPaint.setStyle(Paint.Style.STROKE);
		trajectoryPaint.setStrokeWidth(2);
		trajectoryPaint.setAlpha(100);
	}

	public void initialize(GameGraphics gameGraphics) {
		this.gameGraphics = gameGraphics;

		if (actions != null) {
			for (Action action : actions) {
				if (action != null) {
					action.initialize(gameGraphics);
				}
			}
		}
	}

	/**
	 * Clears motion, region and trajectory state, but keeps actions, ref, the calculate flags and
	 * centerX/centerY as they were.
	 */
	public void reset() {
		this.trajectoryRegionPath.reset();
		this.trajectoryRegion.setEmpty();
		this.trajectoryRegionPathClip.setEmpty();
		this.trajectoryRegionPathRect.setEmpty();

		this.collisionRegion.reset();

		this.currentActionId = 0;
		this.currentFrameId = 0;

		this.previousRegionCenterX = 0;
		this.previousRegionCenterY = 0;
		this.regionCenterX = 0;
		this.regionCenterY = 0;

		this.x = 0;
		this.y = 0;
		this.zoom = 1;
		this.spriteFlippedVertically = false;
		this.spriteFlippedHorizontally = false;
		this.rotationAngle = 0;
		this.regionCalculated = false;
		this.trajectoryCalculated = false;
	}

	/**
	 * Values are copied first so the region uses the new frame, and the trajectory comes last
	 * because it reads the centres calculateRegion just shifted.
	 */
	public void applyFrameChange(final GameEntity gameEntity) {
		if (calculateRegion || calculateTrajectory) {
			applyValues(gameEntity);
		}
		if (calculateRegion) {
			calculateRegion();
		}
		if (calculateTrajectory) {
			calculateTrajectory();
		}
	}

	protected static final void applyValues(final GameEntity gameEntity) {
		gameEntity.entity.currentActionId = gameEntity.actionId;
		gameEntity.entity.currentFrameId = gameEntity.frame;

		gameEntity.entity.centerX = gameEntity.centerX;
		gameEntity.entity.x = gameEntity.x;
		gameEntity.entity.centerY = gameEntity.centerY;
		gameEntity.entity.y = gameEntity.y;

		gameEntity.entity.spriteFlippedHorizontally = gameEntity.spriteFlippedHorizontal;
		gameEntity.entity.spriteFlippedVertically = gameEntity.spriteFlippedVertical;
		gameEntity.entity.zoom = gameEntity.zoom;
		gameEntity.entity.rotationAngle = gameEntity.rotationAngle;
	}

	/**
	 * Returns true on the first hit: region against region when both entities compute regions,
	 * otherwise this region against the other entity's trajectory region when that entity builds
	 * trajectories.
	 */
	public boolean collides(final Entity entity) {
		boolean result = false;
		if (this.calculateRegion && entity.calculateRegion) {
			if (!regionCalculated) {
				calculateRegion();
			}
			// When the region type asks to be recalculated after a collision test, the flag is
			// cleared so the next call rebuilds the region.
			regionCalculated = (collisionRegion.recalculateAfterCollision() ? false : regionCalculated);
			result = collisionRegion.intersects(entity.collisionRegion);
		}
		if (!result) {
			if (this.calculateRegion && entity.calculateTrajectory) {
				if (!regionCalculated) {
					calculateRegion();
				}
				regionCalculated = (collisionRegion.recalculateAfterCollision() ? false : regionCalculated);
				result = collisionRegion.intersects(entity.trajectoryRegion);
			}
		}
		return result;
	}

	/**
	 * Example: previous centre (10, 10) and current (50, 30) give the triangle (10, 10), (50, 30),
	 * (51, 31); its bounds 10..51 by 10..31 become the clip, and the third point gives the
	 * zero-width line an area.
	 */
	protected void calculateTrajectory() {
		if ((previousRegionCenterX != 0 || previousRegionCenterY != 0)
				&& (regionCenterX != 0 || regionCenterY != 0)) {
			trajectoryRegionPath.reset();
			trajectoryRegion.setEmpty();
			trajectoryRegionPathClip.setEmpty();
			trajectoryRegionPathRect.setEmpty();

			trajectoryRegionPath.moveTo(previousRegionCenterX, previousRegionCenterY);
			trajectoryRegionPath.lineTo(regionCenterX, regionCenterY);
			trajectoryRegionPath.lineTo(regionCenterX + 1, regionCenterY + 1);
			trajectoryRegionPath.close();

			trajectoryRegionPath.computeBounds(trajectoryRegionPathRect, true);
			trajectoryRegionPathClip.set((int) trajectoryRegionPathRect.left,
					(int) trajectoryRegionPathRect.top, (int) trajectoryRegionPathRect.right,
					(int) trajectoryRegionPathRect.bottom);
			trajectoryRegion.setPath(trajectoryRegionPath, trajectoryRegionPathClip);
			trajectoryCalculated = true;
		}
	}

	/**
	 * The action is indexed without a range check; a null action, empty frames, an out-of-range
	 * frame id or a frame with collide false leave region and centres unchanged.
	 */
	public void calculateRegion() {
		Frame frame = null;

		Action action = actions[currentActionId];
		if (action != null) {
			if (action.frames != null && action.frames.length != 0) {
				if (currentFrameId < action.frames.length && currentFrameId >= 0) {
					frame = action.frames[currentFrameId];
				}
			}
		}
		if (frame != null && frame.collide) {
			final Rect region = collisionRegion.calculateRegion(this, frame);
			previousRegionCenterX = regionCenterX;
			previousRegionCenterY = regionCenterY;
			// Example: a region with left 10, top 20, width 30 and height 40 gives centre (25,
			// 40); integer division drops half pixels.
			regionCenterX = region.left + region.width() / 2;
			regionCenterY = region.top + region.height() / 2;
			regionCalculated = true;
		}
	}

	public void draw(GameGraphics gameGraphics, float zoom) {
		collisionRegion.draw(gameGraphics, zoom);
	}

	/**
	 * Creates a copy with its own trajectory state and collision region.
	 */
	@Override
	protected Entity clone() {
		// super.clone copies fields shallowly, so the actions array and gameGraphics stay shared
		// with the original while the mutable geometry is replaced.
		try {
			Entity entity = (Entity) super.clone();
			entity.trajectoryRegionPath = new Path();
			entity.trajectoryRegion = new Region();
			entity.trajectoryRegionPathClip = new Region();
			entity.trajectoryRegionPathRect = new RectF();
			entity.collisionRegion = collisionRegion.clone();
			return entity;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}
}
