/*
 * Checks Game2D drawing into a BitmapSurfaceHolder and reads each posted copy back pixel by pixel.
 * setUp initialises GameAssets and the graphics with the holder, then writes a 2×1 red and blue
 * PNG to the cache and loads it as the frame under test. Each draw clears to black between
 * beginFrame and endFrame, and endFrame posts the bitmap that the assertions read. The tests cover
 * handles per URI, drawImage with scaling, flipping and rotation, and fastDrawImage of a
 * pre-scaled frame.
 */
package com.evralio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Game2DTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own holder, graphics and
     * frame.
     */
    private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder();
    private final Game2D graphics = new Game2D();
    private final GameBitmapConfiguration configuration = new GameBitmapConfiguration();
    private final Frame frame = new Frame();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GameAssets.get().initialize(context);
        graphics.initialize(holder);

        // A two-pixel image, red on the left and blue on the right.
        Bitmap image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        image.setPixel(0, 0, Color.RED);
        image.setPixel(1, 0, Color.BLUE);
        File file = new File(context.getCacheDir(), "two.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        frame.uri = Uri.fromFile(file);
        frame.rect = new Rect(0, 0, 2, 1);
        // The tests expect pure red and blue 5 px on either side of the seam once the 2-pixel
        // image is stretched to 100 px, which needs unfiltered scaling.
        frame.filterBitmap = false;
        // The handle that loadImage returns is kept on the frame, where drawImage and
        // fastDrawImage find the image.
        frame.imageHandle = graphics.loadImage(frame);
    }

    private Bitmap draw(boolean flippedHorizontal, int angle) {
        graphics.beginFrame();
        graphics.drawColor(Color.BLACK);
        // The pivot (150, 125) is the centre of the 100×50 destination.
        graphics.drawImage(frame, new RectF(100, 100, 200, 150), flippedHorizontal, false, new Paint(), angle, 150, 125);
        graphics.endFrame();
        // posted() is the copy made in unlockCanvasAndPost, so later frames leave it unchanged.
        return holder.posted();
    }

    @Test
    public void loadsAnImageOncePerUriAndUnloadingByHandleFreesIt() {
        Uri uri = Uri.parse("file:///android_asset/painting2.png");
        int handle = graphics.loadImageFromUri(uri, -1, configuration);
        // The same URI gives back the same handle, and a second URI gives a different one. After
        // unloading, the first URI is given a new handle.
        assertEquals(handle, graphics.loadImageFromUri(uri, -1, configuration));
        assertNotEquals(handle, graphics.loadImageFromUri(Uri.parse("file:///android_asset/painting3.png"), -1, configuration));

        graphics.unloadImageByHandle(handle);
        assertNotEquals(handle, graphics.loadImageFromUri(uri, -1, configuration));
    }

    @Test
    public void drawsTheFrameScaledFlippedAndRotatedIntoItsDestination() {
        // Each source pixel is stretched to 50×50: red fills x 100..150 and blue fills 150..200,
        // over y 100..150. (95, 125) is left of the destination and (150, 155) is below it.
        Bitmap plain = draw(false, 0);
        assertEquals(Color.RED, plain.getPixel(110, 110));
        assertEquals(Color.RED, plain.getPixel(145, 145));
        assertEquals(Color.BLUE, plain.getPixel(155, 110));
        assertEquals(Color.BLUE, plain.getPixel(195, 145));
        assertEquals(Color.BLACK, plain.getPixel(95, 125));
        assertEquals(Color.BLACK, plain.getPixel(150, 155));

        Bitmap flipped = draw(true, 0);
        // Flipping swaps the halves, so blue is at the left and red at the right.
        assertEquals(Color.BLUE, flipped.getPixel(110, 110));
        assertEquals(Color.RED, flipped.getPixel(195, 145));

        // A 90° clockwise turn about (150, 125) makes the box 50 wide and 100 tall, spanning x
        // 125..175 and y 75..175. The red left half moves to the top and the blue half to the
        // bottom, and (110, 125) falls outside.
        Bitmap rotated = draw(false, 90);
        assertEquals(Color.RED, rotated.getPixel(150, 80));
        assertEquals(Color.BLUE, rotated.getPixel(150, 170));
        assertEquals(Color.BLACK, rotated.getPixel(110, 125));
    }

    @Test
    public void fastDrawsAPreScaledFrameWholeAwayFromTheOrigin() throws Exception {
        // The image is copied to a second file so the pre-scaled frame has its own URI rather than
        // the one frame already holds a handle for.
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scaled.png");
        Files.copy(new File(frame.uri.getPath()).toPath(), copy.toPath());
        Frame scaled = new Frame();
        scaled.uri = Uri.fromFile(copy);
        scaled.rect = frame.rect;
        scaled.preScale = true;
        // The scaled size equals the 100×50 destination, so the image is expected to land whole at
        // (100, 100).
        scaled.scaledWidth = 100;
        scaled.scaledHeight = 50;
        scaled.imageHandle = graphics.loadImage(scaled);

        graphics.beginFrame();
        graphics.drawColor(Color.BLACK);
        graphics.fastDrawImage(scaled, new RectF(100, 100, 200, 150), new Paint());
        graphics.endFrame();
        Bitmap shown = holder.posted();
        // Red at the top left and blue at the bottom right of the destination show the image was
        // neither left at the origin nor cropped.
        assertEquals(Color.RED, shown.getPixel(110, 110));
        assertEquals(Color.BLUE, shown.getPixel(195, 145));
    }
}
