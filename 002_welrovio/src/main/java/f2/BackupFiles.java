package f2;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

/**
 * The macro folder of the app's own storage and the macro files in it.
 */
public final class BackupFiles {
    /** Set once at application start. */
    public static File macroDir;

    private BackupFiles() {
    }

    public static void init(Context context) {
        macroDir = new File(context.getFilesDir(), "macros");
        macroDir.mkdirs();
    }

    /** The file names of the macros, sorted; null when the folder cannot be read. */
    public static String[] listMacroFiles() {
        String[] names = macroDir.list((dir, name) -> new File(dir, name).isFile());
        if (names != null) Arrays.sort(names);
        return names;
    }

    public static String[] getMacroNames() {
        return listMacroFiles();
    }
}
