package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

/**
 * The macro services' settings, loaded from the app's preferences, and the coordinate rules of
 * recorded touches.
 */
public final class OverlayConfig {
    public static boolean serviceReady;
    public static boolean serviceCreated;
    /** Ask a new macro's name before recording. */
    public static boolean askDescription;
    /** The controller stays expanded. */
    public static boolean alwaysExpanded;
    /** Header fields of the macro being played. */
    public static String[] macroHeader;
    /** 0 none, 1 accessibility service, 2/3/4 adb service. */
    public static int serviceType = 1;
    public static boolean volumeKeyStop;
    public static boolean volumeKeyPlay;
    public static boolean keepForeground;
    public static boolean showTouches;
    /** The advanced setting "hide overlay window": the windows go away while a macro plays. */
    public static boolean hideOnPlay;
    /** Size in pixels of the image taken around a recorded touch. */
    public static int captureSize = 100;
    /** 4: frames come from the device through a ScreenThread instead of media projection. */
    public static int captureMode;
    /** Where the on-device input helper listens for gestures. */
    public static String inputHost = "localhost";
    public static int inputPort = 7779;
    /** The display's size in its natural orientation. */
    static int naturalWidth = 1080;
    static int naturalHeight = 1920;

    private OverlayConfig() {
    }

    public static void load(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        askDescription = p.getBoolean("ask_description", false);
        alwaysExpanded = p.getBoolean("always_expanded", false);
        serviceType = p.getInt("runner_type", 1);
        volumeKeyStop = p.getBoolean("volume_key_stop", false);
        volumeKeyPlay = p.getBoolean("volume_key_play", false);
        keepForeground = p.getBoolean("keep_foreground", false);
        showTouches = p.getBoolean("show_touches", false);
        hideOnPlay = p.getBoolean("hide_overlay", false);
        captureSize = Integer.parseInt(p.getString("pref_image_size_of_record", "100"));
        captureMode = p.getInt("capture_mode", 0);
        inputHost = p.getString("input_host", "localhost");
        inputPort = p.getInt("input_port", 7779);
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        naturalWidth = Math.min(size.x, size.y);
        naturalHeight = Math.max(size.x, size.y);
    }

    /** Keeps both points of {x, y, x2, y2} on the display. */
    public static void adjust(int[] points) {
        for (int i = 0; i < 4; i++) {
            int max = (i % 2 == 0 ? naturalWidth : naturalHeight) - 1;
            points[i] = Math.max(0, Math.min(max, points[i]));
        }
    }

    /** Turns both points from the natural orientation into the display's current rotation. */
    public static void rotate(int[] points, int rotation) {
        for (int i = 0; i < 4; i += 2) {
            int x = points[i];
            int y = points[i + 1];
            switch (rotation) {
                case 1: points[i] = y; points[i + 1] = naturalWidth - 1 - x; break;
                case 2: points[i] = naturalWidth - 1 - x; points[i + 1] = naturalHeight - 1 - y; break;
                case 3: points[i] = naturalHeight - 1 - y; points[i + 1] = x; break;
                default: break;
            }
        }
    }
}
