/*
 * Captures the listener, the target path and the bitmap when built, so the save can be queued to
 * run on another thread. run hands all three to the static
 * ImageAvailableListener.dispatchSaveScreen.
 */
package k2;

import android.graphics.Bitmap;

import com.welrovio.touchmacro.pro.adapter.ImageAvailableListener;

/**
 * Saves a screen copy to a file off the caller's thread.
 */
public final class SaveScreenRunnable implements Runnable {
    private final ImageAvailableListener listener;
    private final String path;
    private final Bitmap bitmap;

    public SaveScreenRunnable(ImageAvailableListener listener, String path, Bitmap bitmap) {
        this.listener = listener;
        this.path = path;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ImageAvailableListener.dispatchSaveScreen(listener, path, bitmap);
    }
}
