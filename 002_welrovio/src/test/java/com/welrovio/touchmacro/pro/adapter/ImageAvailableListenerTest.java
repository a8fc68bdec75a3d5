/*
 * Feeds hand-built native frames into the listener returned by ImageAvailableListener.get() and
 * checks several behaviours in turn. These are centred crops, whole-frame copies, saving the
 * screen as PNG, the cached frame expiring after time passes, and the pause flag. frame builds a
 * buffer whose left four columns differ in colour from its right four, so where a crop came from
 * can be told by its pixels.
 */
package com.welrovio.touchmacro.pro.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.Services.waitFor;

import android.graphics.Bitmap;
import android.os.SystemClock;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ImageAvailableListenerTest {

    /** A native frame: the 12-byte header, then 8 x height pixels, one colour on the left half, another on the right. */
    private static ByteBuffer frame(int height) {
        // Size is 12 header bytes plus 4 bytes per pixel; height 6 gives 12 + 8 * 6 * 4 = 204
        // bytes. Little-endian order fixes how the width, height and zero header ints are laid
        // out.
        ByteBuffer b = ByteBuffer.allocate(12 + 8 * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(8).putInt(height).putInt(0);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < 8; x++) b.put(x < 4 ? new byte[]{-1, 0, 0, -1} : new byte[]{0, 0, -1, -1});
        }
        // The position is rewound to 0 so a reader starts at the header, not after the last pixel
        // written.
        b.position(0);
        return b;
    }

    @Test
    public void cachedFrameIsCroppedReusedForReplayAndSaved() throws Exception {
        ImageAvailableListener images = ImageAvailableListener.get();
        images.setScreenSize(8, 6);
        assertTrue(images.setImage(frame(6)));

        // The crop's top-left pixel matches the whole frame at (2, 1), which is 4 - 4/2 and 3 -
        // 4/2, so the given point is the crop's centre. Its column 3 comes from x = 5 in the right
        // half, hence a different colour.
        Bitmap crop = images.cropImageForReplay(4, 3, 4, 4, false, true, true);
        assertEquals(4, crop.getWidth());
        assertEquals(4, crop.getHeight());
        Bitmap whole = images.copyImageForReplay(true);
        assertEquals(8, whole.getWidth());
        assertEquals(whole.getPixel(2, 1), crop.getPixel(0, 0));
        assertEquals(whole.getPixel(5, 1), crop.getPixel(3, 0));
        assertTrue(crop.getPixel(0, 0) != crop.getPixel(3, 0));
        // A crop centred near the right edge reaches past the 8-pixel width and comes back
        // narrower, 2 pixels wide here.
        Bitmap edge = images.cropImageForReplay(7, 3, 4, 4, false, true, true);
        assertEquals(2, edge.getWidth());
        // A new frame replaces the cached one, so the next copy has the new height of 10.
        assertTrue(images.setImage(frame(10)));
        assertEquals(10, images.copyImageForReplay(true).getHeight());

        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screen.webp");
        images.saveScreen(saved.getPath());
        File png = new File(saved.getParent(), "screen.png");
        // The test polls until screen.png appears non-empty beside the requested .webp path, since
        // the file may be written off the calling thread.
        waitFor(() -> png.length() > 0);

        // After 300 ms the cached frame is no longer served: crops and copies return null, and
        // cropImage writes no file.
        ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(300));
        assertNull(images.cropImageForReplay(2, 3, 4, 4, false, true, true));
        assertNull(images.copyImageForReplay(true));
        File crop2 = new File(saved.getParent(), "crop.png");
        images.cropImage(2, 3, 4, 4, crop2.getPath());
        assertFalse(crop2.exists());

        images.pause(false);
        assertFalse(images.isPaused());
        images.pause(true);
        assertTrue(images.isPaused());
        // The cached frame is cleared at the end, so the listener holds no frame afterwards.
        images.clearImage();
    }
}
