/*
 * Holds helpers shared by the Robolectric tests. windows lists the views added through the window
 * manager. fakeAdb writes a shell script named libadb_exec.so and makes its folder the
 * application's nativeLibraryDir. waitFor polls a condition while draining the main looper, so
 * posted callbacks from background threads can run.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** What the app's services put on the screen, and waiting for their threads. */
public final class Services {
    private Services() {
    }

    public static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's window manager shadow keeps the views added through it, and getViews
        // returns them.
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    /** Puts a fake bundled adb in place that logs its arguments and prints output; returns the log. */
    public static java.io.File fakeAdb(String output) throws java.io.IOException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        java.io.File bin = new java.io.File(app.getCacheDir(), "lib");
        bin.mkdirs();
        java.io.File log = new java.io.File(bin, "adb.log");
        java.io.File adb = new java.io.File(bin, "libadb_exec.so");
        // The script appends its arguments to the log, then prints output through a quoted
        // heredoc, so the shell does not expand the text.
        java.nio.file.Files.writeString(adb.toPath(), "#!/bin/sh\necho \"$@\" >> " + log.getPath()
                + "\ncat <<'OUT'\n" + output + "\nOUT\n");
        adb.setExecutable(true);
        // Pointing nativeLibraryDir at the cache lib folder makes the script the file found there
        // by its library name.
        app.getApplicationInfo().nativeLibraryDir = bin.getPath();
        return log;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is retried up to 200 times, 20 ms apart, about 4 seconds in all. The main
        // looper is idled each round so posted results are applied.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, and an AssertionError is thrown so
        // the calling test fails on timeout.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
