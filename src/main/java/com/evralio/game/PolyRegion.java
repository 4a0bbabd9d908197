/*
 * Builds a polygon collision shape for an entity's current frame by scaling, rotating and flipping
 * the frame's path and placing it in world coordinates, then turning it into an Android Region.
 * calculateRegion must run before contains or intersects, because those read the region it stores.
 * The same scratch Path, Region, Matrix and rectangles are reused on every call, so each result
 * overwrites the last.
 */
package com.evralio.game;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Region.Op;

public class PolyRegion extends AbstractCollisionRegion{

    protected Path collisionRegionPath;
    protected Region collisionRegion;
    protected Region collisionRegionPathClip;
    protected RectF collisionRegionPathRect;
    protected Matrix collisionRegionPathMatrix;
    protected RectF scaledRect;

    public PolyRegion(){
        collisionRegionPath = new Path();
        collisionRegion = new Region();
        collisionRegionPathClip = new Region();
        collisionRegionPathRect = new RectF();
        collisionRegionPathMatrix = new Matrix();
        scaledRect = new RectF();
    }

    public void reset(){
        collisionRegionPath.reset();
        collisionRegion.setEmpty();
        collisionRegionPathClip.setEmpty();
        collisionRegionPathRect.setEmpty();
        collisionRegionPathMatrix.reset();
        scaledRect.setEmpty();
    }
	
	public boolean recalculateAfterCollision(){
		return true;
	}

    public Rect calculateRegion(Entity entity, Frame frame) {

        collisionRegionPath.reset();
        collisionRegion.setEmpty();

        collisionRegionPathClip.setEmpty();
        collisionRegionPathRect.setEmpty();
        collisionRegionPathMatrix.reset();
        scaledRect.setEmpty();

        // Frame center in world space: the entity center moved by x, with y subtracted so a larger
        // y moves up, plus the frame's own offset scaled by zoom and mirrored when flipped. For
        // example, centerX 100, x 20, deviation 5, zoom 2, unflipped gives 100+20+10=130.
        float deviationFromEntityCenterX = entity.centerX + entity.x + (entity.spriteFlippedHorizontally ? -1 : 1 ) * frame.frameCenterDeviationX *
                entity.zoom;
        float deviationFromEntityCenterY = entity.centerY - entity.y + (entity.spriteFlippedVertically ? -1 : 1 ) * frame.frameCenterDeviationY *
                entity.zoom;

        // The frame rectangle, zoomed and centered on that point; with the example above and a
        // frame 40 wide, left is 130-40=90 and right is 90+80=170.
        scaledRect.left = deviationFromEntityCenterX - ((frame.rect.width()/2.0F) * entity.zoom);
        scaledRect.top = deviationFromEntityCenterY - ((frame.rect.height()/2.0F) * entity.zoom);
        scaledRect.right = scaledRect.left + (frame.rect.width() * entity.zoom);
        scaledRect.bottom = scaledRect.top + (frame.rect.height() * entity.zoom);

        // Rotation pivots about the zoomed rectangle's middle shifted by the frame's pivot offset,
        // in local coordinates before the offset into world space.
        if (entity.rotationAngle != 0){
            collisionRegionPathMatrix.setRotate(entity.rotationAngle, (scaledRect.width()/2)+ (frame.pivotCenterDeviationX * entity.zoom),
                    (scaledRect.height()/2)+ (frame.pivotCenterDeviationY * entity.zoom));
        }
        if (entity.zoom != 1){
            // preScale applies zoom to the path points before the rotation, so the pivot above is
            // in already zoomed units.
            collisionRegionPathMatrix.preScale(entity.zoom, entity.zoom);
        }
        if (entity.spriteFlippedHorizontally || entity.spriteFlippedVertically){
            // postScale mirrors after rotation and zoom, about the middle of the zoomed rectangle,
            // so the flipped shape stays in the same box.
            collisionRegionPathMatrix.postScale(entity.spriteFlippedHorizontally ? -1 :  1,
                    entity.spriteFlippedVertically ? -1 : 1, scaledRect.width()/2, scaledRect.height()/2);
        }

        collisionRegionPath.reset();
        collisionRegionPath.addPath(frame.path, collisionRegionPathMatrix);
        // The transformed path is in local coordinates, so it is shifted to the rectangle's
        // top-left to reach world space.
        collisionRegionPath.offset(scaledRect.left, scaledRect.top);

        collisionRegionPath.computeBounds(collisionRegionPathRect, true);
        // Region.setPath needs a clip region; the path's own bounds, truncated to ints, are used
        // so the clip follows the shape.
        collisionRegionPathClip.set((int)collisionRegionPathRect.left,(int)collisionRegionPathRect.top,
                (int)collisionRegionPathRect.right,(int)collisionRegionPathRect.bottom);

        collisionRegion.setPath(collisionRegionPath, collisionRegionPathClip);
        return collisionRegion.getBounds();
    }

    @Override
    public boolean contains(int x, int y) {
        return collisionRegion.contains(x, y);
    }
	
	/**
	 * Region.op replaces this object's collisionRegion with the intersection and returns whether
	 * the result is non-empty. Other region types give false.
	 */
	public boolean intersects(CollisionRegion collisionRegion){

		return collisionRegion instanceof PolyRegion ? this.collisionRegion
				.op(((PolyRegion) collisionRegion).collisionRegion,
						Op.INTERSECT) :  collisionRegion instanceof RectRegion ? 
								this.collisionRegion.op(((RectRegion)collisionRegion).scaledRect,
						Op.INTERSECT) : false;
	}
	
	public boolean intersects(Region collisionRegion){
		return this.collisionRegion.op(collisionRegion, Op.INTERSECT);
	}

    protected Path getCollisionRegionPath(){
        return collisionRegionPath;
    }
	
	/**
	 * Returns a new PolyRegion whose members are all newly allocated and empty.
	 */
	public PolyRegion clone(){
		try {
			final PolyRegion region = new PolyRegion();

            region.collisionRegionPath = new Path();
            region.collisionRegion = new Region();
            region.collisionRegionPathClip = new Region();
            region.collisionRegionPathRect = new RectF();
            region.collisionRegionPathMatrix = new Matrix();
            region.scaledRect = new RectF();

			return region;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
