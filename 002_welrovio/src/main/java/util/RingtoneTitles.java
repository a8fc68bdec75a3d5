package util;

import java.io.File;

import f2.BackupFiles;

/**
 * The folder where a recording's raw gesture file is written before it joins the macro.
 */
public final class RingtoneTitles {
    private RingtoneTitles() {
    }

    public static File getTempDir() {
        return BackupFiles.macroDir.getParentFile();
    }
}
