/*
 * Checks which outputs the Log helper writes to, as chosen by the bits in Log.debug_log. Logcat
 * entries are read back through Robolectric's ShadowLog under the tag "TouchMacro-" plus the given
 * tag. File output is read back from the log file in mnt/sdcard. Each test sets debug_log itself,
 * and reset then closes the file, turns output off and empties the folder, so no test sees
 * another's file or setting.
 */
package com.android.commands.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class LogTest {
    private final File dir = new File("mnt/sdcard");

    @After
    public void reset() {
        // The file is closed before the folder is emptied, so its handle is released before the
        // delete.
        Log.logFileClose();
        Log.debug_log = Log.LOG_OUT_DISABLE;
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    @Test
    public void catBitWritesEveryLevelToLogcat() {
        Log.debug_log = Log.LOG_OUT_CAT;
        Log.i("rec", "i");
        Log.d("rec", "d");
        Log.v("rec", "v");
        // Logcat is expected to carry the message followed directly by the throwable's text, with
        // no separator.
        Log.e("rec", "e", new IllegalStateException("boom"));
        Log.w("rec", "w");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TouchMacro-rec");
        assertEquals(5, logs.size());
        assertEquals(android.util.Log.INFO, logs.get(0).type);
        assertEquals(android.util.Log.VERBOSE, logs.get(2).type);
        assertEquals("ejava.lang.IllegalStateException: boom", logs.get(3).msg);
        assertEquals(android.util.Log.WARN, logs.get(4).type);
    }

    @Test
    public void fileBitWritesFormattedLinesToTheOpenFile() throws Exception {
        // mkdirs returns false when the folder already exists, hence the second check.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        Log.debug_log = Log.LOG_OUT_FILE;
        // Logged before logFileOpen, so the file is expected to hold only the three lines that
        // follow.
        Log.i("early", "dropped before the file is open");
        Log.logFileOpen();
        Log.i("tag", "hello");
        Log.v("tag", "verbose");
        Log.e("tag", "failed", new RuntimeException("not in file"));
        Log.logFileClose();
        // The file bit alone sends nothing to logcat.
        assertTrue(ShadowLog.getLogsForTag("TouchMacro-tag").isEmpty());

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The name is expected to be log_ plus year, month, day, hour, minute and second, each
        // joined by underscores.
        assertTrue(files[0].getName().matches("log_\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.txt"));
        String[] lines = new String(Files.readAllBytes(files[0].toPath())).split("\r\n");
        assertEquals(3, lines.length);
        // Each line holds the date, the time, a level letter, the tag and the message, joined by
        // four spaces; lines end in CRLF.
        assertTrue(lines[0], lines[0].matches("\\d{4}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}:\\d{2}    i    tag    hello"));
        assertTrue(lines[1].endsWith("    e    tag    verbose"));
        // The exception's text is not written to the file.
        assertTrue(lines[2].endsWith("    e    tag    failed"));
    }

    @Test
    public void disabledOutputWritesNothing() {
        assertTrue(dir.mkdirs() || dir.isDirectory());
        Log.logFileOpen();
        Log.i("off", "x");
        Log.e("off", "y");
        assertTrue(ShadowLog.getLogsForTag("TouchMacro-off").isEmpty());
        assertEquals(0, dir.listFiles().length);
    }
}
