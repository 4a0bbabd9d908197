/*
 * Loads shipped levels through GameLevelStorage, which is initialised with the R.xml.levels index
 * before loadLevel. The test checks one level's fields, its background entity, action and frame,
 * then the form that fills a level passed in, and null for numbers outside the shipped set.
 */
package com.evralio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evralio.artpuzzle.briullov.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameLevelStorageTest {

    @Test
    public void shippedIndexAndLevelFilesLoadIntoTheLevel() {
        Context context = RuntimeEnvironment.getApplication();
        GameLevelStorage storage = new GameLevelStorage();
        storage.initialize(R.xml.levels, context);

        // Difficulty 2, level 3: the icon, the background group id and the entity key all follow
        // the level number.
        GameLevel level = storage.loadLevel(2, 3, context);
        assertEquals(2, level.difficulty);
        assertEquals(3, level.level);
        assertEquals(R.drawable.thumb3, level.icon);
        assertEquals("painting3", level.levelBackgroundGroup.id);
        assertEquals(1.0f, level.levelBackgroundGroup.frameRate, 0f);

        Entity entity = level.entities.get("painting3");
        assertEquals(1, entity.actionsCount);
        assertEquals(1, entity.actions.length);
        assertTrue(entity.collisionRegion instanceof PolyRegion);
        Action action = entity.actions[0];
        assertEquals("painting", action.actionName);
        assertEquals(1.0f, action.frameRate, 0f);
        assertEquals(1, action.framesCount);
        Frame frame = action.frames[0];
        // The frame names an asset path and a 480×800 size, the size of the paintings.
        assertEquals("painting3.png", frame.assetsPath);
        assertEquals(480, frame.width);
        assertEquals(800, frame.height);

        // A level is filled into the one handed in.
        GameLevel work = new GameLevel(3, 5);
        // The four-argument form fills and returns the very level handed in.
        assertEquals(work, storage.loadLevel(3, 5, context, work));
        assertEquals("painting5", work.levelBackgroundGroup.id);

        // Difficulty 4 and level 6 are past the shipped three difficulties and five levels, and
        // give null.
        assertNull(storage.loadLevel(4, 1, context));
        assertNull(storage.loadLevel(1, 6, context));
    }
}
