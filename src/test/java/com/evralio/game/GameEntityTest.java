/*
 * Checks GameEntity motion and frame stepping through a GameBackground built on a one-action
 * level. step moves the position by velocity plus half the acceleration and changes velocity by
 * acceleration, holding velocity within limits. changeFrame and controlledChangeFrame turn elapsed
 * time into a frame index of the single action.
 */
package com.evralio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameEntityTest {

    /**
     * One action with the given rate and frame count is enough for the frame tests. The motion
     * test passes zeros.
     */
    private static GameBackground entity(float frameRate, int framesCount) {
        GameLevel level = new GameLevel(1, 1);
        level.levelBackgroundGroup.id = "background";
        GameBackground entity = new GameBackground(null, 1f, level);
        Action action = new Action();
        action.frameRate = frameRate;
        action.framesCount = framesCount;
        entity.setActions(new Action[] { action });
        return entity;
    }

    @Test
    public void stepMovesByVelocityAndAccelerationAndClampsTheVelocity() {
        GameBackground entity = entity(0, 0);
        entity.setX(10);
        entity.setDx(100);
        entity.setDdx(20);
        entity.setDy(-40);
        entity.setDdy(-10);
        // x: 10 + 100·0.5 + 20·0.5²/2 = 62.5, expected as 62. dx: 100 + 20·0.5 = 110. y: −40·0.5 −
        // 10·0.5²/2 = −21.25, expected as −21. dy: −40 − 10·0.5 = −45. previousX keeps the x from
        // before the step.
        entity.step(0.5f);
        assertEquals(10, entity.getPreviousX());
        assertEquals(62, entity.getX());
        assertEquals(110, entity.getDx());
        assertEquals(-21, entity.getY());
        assertEquals(-45, entity.getDy());

        entity.setDx(490);
        entity.setDdx(100);
        entity.setDy(-690);
        entity.setDdy(-100);
        // x gains 490 + 100/2 = 540, computed from the unclamped velocity. dx would reach 590 and
        // is held at 500, and dy would reach −790 and is held at −700.
        entity.step(1f);
        assertEquals(62 + 540, entity.getX());
        assertEquals(500, entity.getDx());
        assertEquals(-700, entity.getDy());
    }

    @Test
    public void changeFrameFollowsTheTimeAndLoops() {
        GameBackground entity = entity(10, 8);
        // At 10 frames a second over 8 frames, 1.25 s is 12.5 frames, and 12 mod 8 = 4. Another
        // 0.4 s makes 1.65 s, and 16 mod 8 = 0, so time adds up across steps.
        entity.step(1.25f);
        assertEquals(4, entity.getFrame());
        entity.step(0.4f);
        assertEquals(0, entity.getFrame());
    }

    @Test
    public void controlledChangeFrameStopsAtALoopOrFrameEndWhenAsked() {
        GameBackground entity = entity(10, 4);
        // At 10 frames a second, 0.25 s is frame 2. With the second flag the call returns true and
        // leaves frame 0; with only the first flag it moves to frame 2 and returns false.
        entity.setControlledFrameRateTime(0.25f);
        assertTrue(entity.controlledChangeFrame(false, true));
        assertEquals(0, entity.getFrame());
        assertFalse(entity.controlledChangeFrame(true, false));
        assertEquals(2, entity.getFrame());

        entity.setControlledFrameRateTime(0.35f);
        // 0.35 s is frame 3. 0.45 s would be frame 4, past the last of 4 frames, so with the first
        // flag the frame holds at 3 and the call returns true. With neither flag the frame wraps
        // to 0.
        assertFalse(entity.controlledChangeFrame(true, false));
        assertEquals(3, entity.getFrame());
        entity.setControlledFrameRateTime(0.45f);
        assertTrue(entity.controlledChangeFrame(true, false));
        assertEquals(3, entity.getFrame());
        assertFalse(entity.controlledChangeFrame(false, false));
        assertEquals(0, entity.getFrame());
    }
}
