package f2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * App-wide settings, loaded at application start and saved by the screens that change them.
 */
public final class AppSettings {
    /** Shares its key with the control settings' image size list. */
    static final String KEY_IMAGE_SIZE = "pref_image_size_of_record";

    public static boolean showRecordInstruction = true;
    public static boolean adbDebugEnabled;
    /** Size in pixels of the image taken around a recorded touch. */
    public static int imageSize = 100;
    public static boolean detectImage;
    public static String pauseTag = "";
    /** 0 none, 1 accessibility service, 2/3/4 adb service. */
    public static int runnerType = 1;

    private AppSettings() {
    }

    public static void load(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        showRecordInstruction = p.getBoolean("show_record_instruction", true);
        adbDebugEnabled = p.getBoolean("adb_debug_enabled", false);
        imageSize = Integer.parseInt(p.getString(KEY_IMAGE_SIZE, "100"));
        detectImage = p.getBoolean("detect_image", false);
        pauseTag = p.getString("pause_tag", "");
        runnerType = p.getInt("runner_type", 1);
    }

    public static void save(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("show_record_instruction", showRecordInstruction)
                .putBoolean("adb_debug_enabled", adbDebugEnabled)
                .putString(KEY_IMAGE_SIZE, String.valueOf(imageSize))
                .putBoolean("detect_image", detectImage)
                .putString("pause_tag", pauseTag)
                .putInt("runner_type", runnerType)
                .apply();
    }
}
