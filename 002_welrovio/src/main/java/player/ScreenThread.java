package player;

import com.welrovio.touchmacro.ServiceJNI;
import com.welrovio.touchmacro.TouchMacroService;

import java.io.IOException;
import java.nio.ByteBuffer;

import projection.MediaProjectionState;

/**
 * Capture without media projection: takes the native layer's newest device frame every
 * interval into the image engine.
 */
public class ScreenThread extends Thread {
    public static int interval = 500;
    public int frameCount;
    public TouchMacroService service;

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                ByteBuffer frame = ServiceJNI.getInstance().getLastImage();
                if (frame != null && MediaProjectionState.getInstance().engine.setImage(frame)) frameCount++;
                Thread.sleep(interval);
            }
        } catch (InterruptedException | IOException ignored) {
        }
    }
}
