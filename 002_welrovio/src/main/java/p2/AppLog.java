/*
 * Thin wrappers passing a tag and message to Android's info and error logs.
 */
package p2;

import android.util.Log;

/**
 * The app's log lines.
 */
public final class AppLog {
    private AppLog() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
