/*
 * Checks that GameSound plays an asset sound through its SoundPool and plays nothing while paused,
 * using Robolectric's ShadowSoundPool to see which paths were played.
 */
package com.evralio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GameSoundTest {

    @Test
    public void playsAnAssetSoundAndNothingWhilePaused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GameAssets.get().initialize(context);
        GameSound sound = new GameSound(context);
        // The pool is a private field reached by reflection, so renaming soundPool breaks this
        // test.
        Field field = GameSound.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(sound));
        Uri uri = Uri.parse("file:///android_asset/click.ogg");
        // The shadow records file paths, so the asset URI is first mapped to its cached path,
        // which needs the assets initialised.
        String path = GameAssets.get().getFilePath(uri);

        // A playing sound returns a stream id other than −1, which stopSound then takes.
        int stream = sound.playSound(uri, false, 0.5f);
        assertNotEquals(-1, stream);
        assertTrue(pool.wasPathPlayed(path));
        sound.stopSound(stream);

        // Clearing the record makes the next check see only plays made while paused.
        pool.clearPlayed();
        sound.setPaused(true);
        // While paused, playSound returns −1 and the pool plays nothing.
        assertEquals(-1, sound.playSound(uri, true, 1f));
        assertFalse(pool.wasPathPlayed(path));
    }
}
