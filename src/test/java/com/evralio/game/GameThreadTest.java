/*
 * Checks that a GameThread halted before it starts, and given no game, ends its run and calls
 * destroy on its graphics.
 */
package com.evralio.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameThreadTest {
    /**
     * Written on the game thread and read on the test thread, so it is volatile.
     */
    private volatile boolean graphicsDestroyed;

    @Test
    public void aThreadHaltedBeforeItGetsAGameEndsAndReleasesItsGraphics() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Game2D graphics = new Game2D() {
            @Override
            public void destroy() {
                graphicsDestroyed = true;
            }
        };
        // null stands where the game would go, so the thread runs without a game.
        GameThread thread = new GameThread(context, new BitmapSurfaceHolder(), null, graphics, new GameSound(context));
        thread.halt();
        thread.start();
        // The join waits up to five seconds; a thread still alive after it means the run did not
        // end.
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertTrue(graphicsDestroyed);
    }
}
