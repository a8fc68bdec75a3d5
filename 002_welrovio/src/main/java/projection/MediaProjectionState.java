package projection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.welrovio.touchmacro.pro.adapter.ImageAvailableListener;

import java.util.EnumSet;
import java.util.Set;

import k2.ScreenReader;

/**
 * The screen capture: the user's consent, the media projection made from it and who uses it.
 * Frames run while an owner holds the capture.
 */
public final class MediaProjectionState {
    /** Sent when the system ends the projection. */
    public static final String ACTION_PROJECTION_STOPPED = "com.welrovio.touchmacro.BROAD_CAST_MEDIA_PROJECTION";

    private static final MediaProjectionState instance = new MediaProjectionState();

    /** Takes the images of recorded touches from the captured frames. */
    public final ImageAvailableListener engine = ImageAvailableListener.get();
    private final Set<MediaProjectionOwner> owners = EnumSet.noneOf(MediaProjectionOwner.class);
    private Intent consent;
    private MediaProjection projection;
    private int dpi;

    public static MediaProjectionState getInstance() {
        return instance;
    }

    /** Keeps a copy of the user's consent to capture the screen. */
    public synchronized void setProjectionIntent(Intent consent) {
        this.consent = consent;
    }

    public synchronized boolean isGranted() {
        return consent != null;
    }

    public synchronized boolean isCapturing() {
        return !owners.isEmpty();
    }

    /** Makes the projection from the consent; the service must be in the foreground. */
    public synchronized void init(Context context, int dpi, int rotation) {
        this.dpi = dpi;
        if (consent == null || projection != null) return;
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        try {
            projection = manager.getMediaProjection(Activity.RESULT_OK, consent);
        } catch (RuntimeException e) {
            projection = null;
        }
        if (projection == null) return;
        Context app = context.getApplicationContext();
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                app.sendBroadcast(new Intent(ACTION_PROJECTION_STOPPED).setPackage(app.getPackageName()));
            }
        }, new Handler(Looper.getMainLooper()));
        onRotationChanged(context, rotation);
    }

    public synchronized void setOwner(MediaProjectionOwner owner) {
        owners.add(owner);
    }

    /** Starts the frames for the owners. */
    public synchronized void startCapture() {
        if (projection != null) engine.pause(false);
    }

    public synchronized void releaseOwner(MediaProjectionOwner owner) {
        owners.remove(owner);
        if (owners.isEmpty()) engine.pause(true);
    }

    /** Ends the capture; a new one needs the user's consent again. */
    public synchronized void release() {
        owners.clear();
        engine.pause(true);
        if (projection != null) projection.stop();
        projection = null;
        consent = null;
        ScreenReader.setProjection(null, 0, 0, 0);
    }

    /** Captures the display as it now stands. */
    public synchronized void onRotationChanged(Context context, int rotation) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        ScreenReader.setProjection(projection, size.x, size.y, dpi);
        if (projection != null && isCapturing()) ScreenReader.restart();
    }
}
