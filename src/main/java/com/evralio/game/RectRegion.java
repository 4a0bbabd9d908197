/*
 * Axis-aligned rectangle collision shape for an entity's current frame, held as an integer Rect in
 * world coordinates. calculateRegion fills scaledRect either from the whole frame or from the
 * frame's smaller bounds rectangle; contains, intersects and getCollisionRegionPath all read that
 * stored rectangle, so it must be computed first.
 */
package com.evralio.game;

import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Region.Op;

public class RectRegion extends AbstractCollisionRegion{

    protected Rect scaledRect;
	protected Path path;

    public RectRegion() {
        scaledRect = new Rect();
		path = new Path();
    }

    public void reset() {
        scaledRect.setEmpty();
		path.reset();
    }
	
	public boolean recalculateAfterCollision(){
		return false;
	}

    public Rect calculateRegion(Entity entity, Frame frame) {
        scaledRect.setEmpty();
        // Exact frames use the whole zoomed frame rectangle, placed as in PolyRegion: entity
        // center plus x, minus y, plus the scaled and possibly mirrored frame offset.
        if (frame.exactRegion) {
			float deviationFromEntityCenterX = entity.centerX + entity.x + (entity.spriteFlippedHorizontally ? -1 : 1 ) * frame.frameCenterDeviationX * entity.zoom;
			float deviationFromEntityCenterY = entity.centerY - entity.y + (entity.spriteFlippedVertically ? -1 : 1 ) * frame.frameCenterDeviationY * entity.zoom;
			scaledRect.left = (int)(deviationFromEntityCenterX - ((frame.rect.width()/2.0F) * entity.zoom));
			scaledRect.top = (int)(deviationFromEntityCenterY - ((frame.rect.height()/2.0F) * entity.zoom));
			scaledRect.right = (int)(scaledRect.left+(frame.rect.width() * entity.zoom));
			scaledRect.bottom = (int)(scaledRect.top + (frame.rect.height() * entity.zoom));
        } else if (frame.bounds != null && !frame.bounds.isEmpty() && (frame.bounds.width() > 0 || frame.bounds.height() > 0)){
			float deviationFromEntityCenterX = entity.centerX + entity.x + (entity.spriteFlippedHorizontally ? -1 : 1 ) * frame.frameCenterDeviationX * entity.zoom;
			float deviationFromEntityCenterY = entity.centerY - entity.y + (entity.spriteFlippedVertically ? -1 : 1 ) * frame.frameCenterDeviationY * entity.zoom;
			scaledRect.left = (int)(deviationFromEntityCenterX - ((frame.rect.width()/2.0F) * entity.zoom));
			scaledRect.top = (int)(deviationFromEntityCenterY - ((frame.rect.height()/2.0F) * entity.zoom));
			scaledRect.right = (int)(scaledRect.left+(frame.rect.width() * entity.zoom));
			scaledRect.bottom = (int)(scaledRect.top + (frame.rect.height() * entity.zoom));
			// The bounds are placed relative to the zoomed frame; when flipped they are measured
			// back from the opposite edge. For a frame at 90..130, zoom 1, bounds left 5 width 10:
			// unflipped gives 95..105, flipped gives 130-15=115..125.
			scaledRect.left = entity.spriteFlippedHorizontally ? (int)(scaledRect.right + (-frame.bounds.left - frame.bounds.width()) * entity.zoom) 
				: (int)(scaledRect.left + frame.bounds.left * entity.zoom);
			scaledRect.right = (int)(scaledRect.left + (frame.bounds.width())* entity.zoom);
			scaledRect.top = entity.spriteFlippedVertically ? (int)(scaledRect.bottom + (-frame.bounds.top - frame.bounds.height()) * entity.zoom) 
				: (int)(scaledRect.top + frame.bounds.top * entity.zoom);
			scaledRect.bottom = (int)(scaledRect.top + (frame.bounds.height())* entity.zoom);
		}
		return scaledRect;
    }

    @Override
    public boolean contains(int x, int y) {
        // Rect.contains treats right and bottom as outside.
        return scaledRect.contains(x, y);
    }
	
	/**
	 * Against a PolyRegion the test goes through the Region overload below; other region types
	 * give false.
	 */
	public boolean intersects(CollisionRegion collisionRegion){

		return collisionRegion instanceof PolyRegion ? 
				intersects(((PolyRegion) collisionRegion).collisionRegion) :  collisionRegion instanceof RectRegion ?
				Rect.intersects(scaledRect, ((RectRegion)collisionRegion).scaledRect) : false;
	}
	
	@Override
	public boolean intersects(Region collisionRegion){
		// op works on a copy, so neither region is changed by the test.
		return new Region(collisionRegion).op(scaledRect, Op.INTERSECT);
	}

    /**
     * Rebuilds the one reused Path from the current rectangle, so a returned path changes on the
     * next call.
     */
    protected Path getCollisionRegionPath(){
		path.reset();
		path.addRect(scaledRect.left, scaledRect.top, scaledRect.right, scaledRect.bottom, Direction.CW);
        return path;
    }
	
	/**
	 * Returns a new RectRegion with a fresh empty rectangle and path.
	 */
	public RectRegion clone(){
		try {
			final RectRegion region = new RectRegion();

			region.path = new Path();
			region.scaledRect = new Rect();

			return region;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
