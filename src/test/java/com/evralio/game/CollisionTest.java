/*
 * Checks Entity.collides between rectangle and polygon regions, and against a moved entity's
 * trajectory. The helper builds each entity from one frame whose rect and path are the same box,
 * and calculateRegion then places the region at the entity's centre. After a move,
 * calculateTrajectory is called so that the path between the old and new centres counts as well.
 */
package com.evralio.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollisionTest {

    /** An entity whose single frame is a width x height box, centred at (x, y). */
    private static Entity entity(CollisionRegion region, int x, int y, int width, int height) {
        // The rect and the path describe the same box, so rectangle and polygon regions of one
        // size cover the same area. calculateRegion comes last, after the centre is set.
        Frame frame = new Frame();
        frame.rect = new Rect(0, 0, width, height);
        frame.exactRegion = true;
        frame.path.addRect(0, 0, width, height, android.graphics.Path.Direction.CW);
        Action action = new Action();
        action.frames = new Frame[] { frame };
        Entity entity = new Entity();
        entity.actions = new Action[] { action };
        entity.collisionRegion = region;
        entity.centerX = x;
        entity.centerY = y;
        entity.calculateRegion();
        return entity;
    }

    @Test
    public void rectanglesCollideWhereTheyOverlapWhateverWasTestedBefore() {
        // The boxes are 40 wide. a spans x 80..120, left spans 50..90 and right 110..150, so each
        // overlaps a by 10. far spans 280..320 and misses, and left and right are 20 apart.
        Entity a = entity(new RectRegion(), 100, 100, 40, 40);
        Entity left = entity(new RectRegion(), 70, 100, 40, 40);
        Entity right = entity(new RectRegion(), 130, 100, 40, 40);
        Entity far = entity(new RectRegion(), 300, 100, 40, 40);

        // Calls go in mixed order and pairs repeat, so a result must not depend on an earlier
        // test.
        assertTrue(a.collides(left));
        assertTrue(a.collides(right));
        assertFalse(a.collides(far));
        assertTrue(left.collides(a));
        assertFalse(left.collides(right));
    }

    @Test
    public void polygonsCollideWithPolygonsAndRectanglesWhereTheyOverlap() {
        // poly spans x 50..150 and y 90..110. The 10-px boxes at x 60 and 140 lie inside it, and
        // otherPoly's y 105..125 overlaps 90..110. farPoly's y 190..210 misses, and touchingLeft's
        // x 55..65 is clear of otherPoly's 90..110.
        Entity poly = entity(new PolyRegion(), 100, 100, 100, 20);
        Entity touchingLeft = entity(new RectRegion(), 60, 100, 10, 10);
        Entity touchingRight = entity(new RectRegion(), 140, 100, 10, 10);
        Entity otherPoly = entity(new PolyRegion(), 100, 115, 20, 20);
        Entity farPoly = entity(new PolyRegion(), 100, 200, 20, 20);

        assertTrue(touchingLeft.collides(poly));
        // The rectangle's test left the polygon as it was.
        assertTrue(poly.collides(touchingRight));
        assertTrue(poly.collides(otherPoly));
        assertFalse(poly.collides(farPoly));
        assertFalse(touchingLeft.collides(otherPoly));
    }

    @Test
    public void aFastMoverIsCaughtByItsTrajectory() {
        // The mover starts at x 20 and is moved to 300. Its region is recalculated before the
        // trajectory.
        Entity mover = entity(new RectRegion(), 20, 100, 10, 10);
        mover.centerX = 300;
        mover.calculateRegion();
        mover.calculateTrajectory();

        // The path is a sliver from the old centre to the new, widest near the new one.
        Entity passed = entity(new RectRegion(), 250, 100, 10, 10);
        Entity alsoPassed = entity(new PolyRegion(), 280, 100, 10, 10);
        Entity aside = entity(new RectRegion(), 250, 200, 10, 10);
        // After the move the mover's box spans x 295..305, so the boxes at 250 (245..255) and 280
        // (275..285) are hit only through the trajectory. The box at y 200 lies off the path along
        // y 100.
        assertTrue(passed.collides(mover));
        assertTrue(alsoPassed.collides(mover));
        assertFalse(aside.collides(mover));
    }
}
