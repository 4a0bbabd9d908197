/*
 * Checks GameAssets, which copies the packaged assets into the cache directory and maps URIs to
 * file paths. The first test runs initialize three times on fresh instances. The first run
 * extracts and writes sha1sum.txt, the second, with the list unchanged, leaves the cache alone,
 * and the third, after the list is overwritten, clears the cache and extracts again.
 */
package com.evralio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GameAssetsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File cache = context.getCacheDir();

    @Test
    public void extractsOnFirstStartAndAgainOnlyWhenTheChecksumListChanges() throws Exception {
        // Fresh instances, rather than get(), make each call run initialize against what is on
        // disk.
        new GameAssets().initialize(context);
        File painting = new File(cache, "painting1.png");
        try (InputStream asset = context.getAssets().open("painting1.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(painting.toPath()));
        }
        File checksums = new File(cache, "sha1sum.txt");
        assertTrue(checksums.exists());

        File stray = new File(cache, "stray.txt");
        assertTrue(stray.createNewFile());
        // A stray file and a deleted painting show whether the cache was touched. With an
        // unchanged checksum list both stay as they are.
        assertTrue(painting.delete());
        new GameAssets().initialize(context);
        assertTrue(stray.exists());
        assertFalse(painting.exists());

        // Any list other than the shipped one counts as a change.
        Files.write(checksums.toPath(), "0000  painting1.png\n".getBytes());
        new GameAssets().initialize(context);
        // The stray file is gone, so the cache was cleared before the second extraction.
        assertFalse(stray.exists());
        assertTrue(painting.exists());
    }

    @Test
    public void mapsAssetAndFileUrisToPathsAndRefusesOtherSchemes() throws Exception {
        GameAssets assets = new GameAssets();
        assets.initialize(context);
        // An android_asset URI maps to the cached copy, and another file URI maps to its own path.
        // Any other scheme throws, with the URI in the message.
        assertEquals(new File(cache, "painting2.png").getAbsolutePath(),
                assets.getFilePath(Uri.parse("file:///android_asset/painting2.png")));
        assertEquals("/sdcard/pictures/a.png", assets.getFilePath(Uri.parse("file:///sdcard/pictures/a.png")));
        try {
            assets.getFilePath(Uri.parse("content://media/external/images/1"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("Bad URI content://media/external/images/1", e.getMessage());
        }
    }
}
