/*
 * Round-trips a GameBackground through saveStateBundle and loadStateBundle into a fresh entity
 * built the same way. The first test sets position, motion, rotation, flip, the current action and
 * frame, and two actions of several frames, then compares every value. The second covers two
 * actions of one name and a null frame slot. The Bundle goes straight from save to load without
 * being parcelled.
 */
package com.evralio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStateSavingEntityTest {

    /**
     * Saved and loaded entities are built alike, so any difference after loading comes from the
     * Bundle.
     */
    private static GameBackground entity() {
        GameLevel level = new GameLevel(1, 1);
        level.levelBackgroundGroup.id = "hero";
        return new GameBackground(null, 1f, level);
    }

    /**
     * Each frame's rect, URI, handle and point x vary with its index, so frames loaded in the
     * wrong order or into the wrong action fail the comparison. Every rect is 32×48.
     */
    private static Action action(String name, int frames) {
        Action action = new Action();
        action.actionName = name;
        action.frameRate = 12.5f;
        action.framesCount = frames;
        action.frames = new Frame[frames];
        for (int i = 0; i < frames; i++) {
            Frame frame = new Frame();
            frame.rect = new Rect(10 * i, 0, 10 * i + 32, 48);
            frame.uri = Uri.parse("file:///android_asset/" + name + i + ".png");
            frame.imageHandle = i + 1;
            frame.frameCenterDeviationX = 7;
            frame.frameCenterDeviationY = -5;
            frame.pivotCenterDeviationX = 3;
            frame.pivotCenterDeviationY = -2;
            frame.regionPoints = new Point[3];
            for (int p = 0; p < 3; p++) {
                frame.regionPoints[p] = new Point();
                frame.regionPoints[p].x = p * 4 + i;
                frame.regionPoints[p].y = p * 5;
            }
            action.frames[i] = frame;
        }
        return action;
    }

    @Test
    public void aLoadedEntityKeepsPlaceMotionActionsFramesOffsetsAndPoints() {
        GameBackground saved = entity();
        saved.setActions(new Action[] { action("walk", 3), action("jump", 2) });
        saved.setX(40);
        saved.setY(-12);
        saved.setCenterX(240);
        saved.setDx(30);
        saved.setDdy(-9);
        // Stepping gives derived values to compare: x moves on from 40 by 30·0.5 while previousX
        // stays 40, and dy is no longer zero.
        saved.step(0.5f);
        // Action 1 is jump, whose two frames make frame 1 valid.
        saved.setActionId(1);
        saved.setFrame(1);
        saved.setRotationAngle(90);
        saved.setSpriteFlippedHorizontal(true);
        Bundle bundle = new Bundle();
        saved.saveStateBundle(bundle);

        GameBackground loaded = entity();
        loaded.loadStateBundle(bundle);
        assertEquals(saved.getX(), loaded.getX());
        assertEquals(saved.getY(), loaded.getY());
        // Values set by hand are checked against constants, and stepped ones against the saved
        // entity.
        assertEquals(240, loaded.getCenterX());
        assertEquals(saved.getPreviousX(), loaded.getPreviousX());
        assertEquals(30, loaded.getDx());
        assertEquals(saved.getDy(), loaded.getDy());
        assertEquals(-9, loaded.getDdy());
        assertEquals(90, loaded.getRotationAngle());
        assertTrue(loaded.isSpriteFlippedHorizontal());
        assertEquals(1, loaded.getActionId());
        assertEquals(1, loaded.getFrame());

        String[] names = { "walk", "jump" };
        assertEquals(2, loaded.getActions().length);
        for (int a = 0; a < 2; a++) {
            Action action = loaded.getActions()[a];
            Action expected = saved.getActions()[a];
            assertEquals(names[a], action.actionName);
            assertEquals(12.5f, action.frameRate, 0f);
            assertEquals(expected.frames.length, action.frames.length);
            for (int f = 0; f < action.frames.length; f++) {
                Frame frame = action.frames[f];
                assertEquals(expected.frames[f].rect, frame.rect);
                // Width is never set on the saved frames, yet the loaded frames are expected to be
                // 32 wide, the width of their rect.
                assertEquals(32, frame.width);
                assertEquals(expected.frames[f].uri, frame.uri);
                // Handles come back as saved: index + 1.
                assertEquals(f + 1, frame.imageHandle);
                assertEquals(7, frame.frameCenterDeviationX);
                assertEquals(-5, frame.frameCenterDeviationY);
                assertEquals(3, frame.pivotCenterDeviationX);
                assertEquals(-2, frame.pivotCenterDeviationY);
                for (int p = 0; p < 3; p++) {
                    assertEquals(p * 4 + f, frame.regionPoints[p].x);
                    assertEquals(p * 5, frame.regionPoints[p].y);
                }
            }
        }
    }

    @Test
    public void actionsOfOneNameAndAnEmptyFrameSlotAreSavedAndLoaded() {
        GameBackground saved = entity();
        Action action = action("idle", 2);
        action.frames[1] = null;
        // Both actions are named idle. The first has one frame and the second has two, with slot 1
        // empty.
        saved.setActions(new Action[] { action("idle", 1), action });
        Bundle bundle = new Bundle();
        saved.saveStateBundle(bundle);

        GameBackground loaded = entity();
        loaded.loadStateBundle(bundle);
        // Each action keeps its own frame count, so the state is not merged by name.
        assertEquals(1, loaded.getActions()[0].frames.length);
        Frame[] frames = loaded.getActions()[1].frames;
        assertEquals(action.frames[0].rect, frames[0].rect);
        // The empty slot loads as a frame with handle −1 and an empty rect, not as null.
        assertEquals(-1, frames[1].imageHandle);
        assertEquals(new Rect(), frames[1].rect);
    }
}
