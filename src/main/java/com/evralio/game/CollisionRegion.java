/*
 * Contract for a collision shape: computed from an entity and frame, tested against another shape,
 * an Android Region or a point, and able to be cloned, reset and drawn.
 */
package com.evralio.game;

import android.graphics.Rect;
import android.graphics.Region;

public interface CollisionRegion {

	CollisionRegion clone();

	Rect calculateRegion(final Entity entity, final Frame frame);

	boolean intersects(final CollisionRegion region);

	boolean intersects(final Region region);

	public boolean recalculateAfterCollision();

	void draw(GameGraphics gameGraphics, float zoom);

	public boolean contains(int x, int y);

	void reset();

}
