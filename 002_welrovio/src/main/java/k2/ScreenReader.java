/*
 * Static holder for one screen capture. setProjection records the projection and size, restart
 * replaces the ImageReader and virtual display, and release closes both. All three methods lock
 * the class, so a restart cannot interleave with a release.
 */
package k2;

import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;

import com.welrovio.touchmacro.pro.adapter.ImageAvailableListener;

/**
 * The media projection's ImageReader and virtual display; frames go to ImageAvailableListener.
 */
public final class ScreenReader {
    /** Null while no capture runs; frames then come from the native layer. */
    public static ImageReader reader;
    static VirtualDisplay display;
    static MediaProjection projection;
    static int width;
    static int height;
    static int dpi;

    private ScreenReader() {
    }

    /** Sets what restart() captures; a null projection stops capturing. */
    public static synchronized void setProjection(MediaProjection projection, int width, int height, int dpi) {
        ScreenReader.projection = projection;
        ScreenReader.width = width;
        ScreenReader.height = height;
        ScreenReader.dpi = dpi;
        // The frame listener gets the new size here, before restart builds a reader of that size;
        // this happens even when the projection is null.
        ImageAvailableListener.get().setScreenSize(width, height);
    }

    public static synchronized void release() {
        if (display != null) display.release();
        if (reader != null) reader.close();
        display = null;
        reader = null;
    }

    public static synchronized void restart() {
        // Releasing first means a restart never leaves two readers or displays open at once.
        release();
        if (projection == null) return;
        // Holds at most two images at a time. RGBA_8888 uses four bytes per pixel, so a 1080x2400
        // frame takes 1080*2400*4 = 10,368,000 bytes.
        reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // Frames are delivered through the main thread's looper.
        reader.setOnImageAvailableListener(ImageAvailableListener.get(), new Handler(Looper.getMainLooper()));
        display = projection.createVirtualDisplay("touchmacro", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
    }
}
