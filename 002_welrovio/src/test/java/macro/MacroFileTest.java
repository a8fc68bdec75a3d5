/*
 * Checks macro file round trips. An event recorded through RepeatParser is read back field for
 * field, and MacroInfo parses the file's lines and prints the event line back unchanged. MacroFile
 * reads and rewrites the repeat count in the header line while leaving the event lines untouched.
 * tap builds a RecordInfo with every field filled, so each one is written and compared.
 */
package macro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrovio.database.MacroInfo;
import f2.BackupFiles;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MacroFileTest {

    static RecordInfo tap(String path, int x, int y) {
        RecordInfo info = new RecordInfo(path);
        info.type = "Tap";
        info.x = x;
        info.y = y;
        info.delay = 1.5F;
        info.duration = 100;
        info.timeout = 1000;
        info.threshold = 5.0F;
        info.imageName = "IMG_1.png";
        info.index = 1;
        info.enabled = true;
        // The gesture path is the macro's own folder from getMacroDir plus a trailing slash.
        info.gesturePath = RepeatParser.getMacroDir(path) + "/";
        return info;
    }

    @Test
    public void eventLineRoundTripsThroughTheFile() {
        String path = new File(BackupFiles.macroDir, "round.txt").getPath();
        RepeatParser recording = new RepeatParser(path);
        // Opening a RepeatParser on a new path creates the file. Event indices start at 1 and
        // addEvent advances the next one to 2.
        assertTrue(new File(path).isFile());
        assertEquals(1, recording.nextIndex());
        String[] fields = tap(path, 10, 20).toArray();
        recording.addEvent(fields);
        assertEquals(2, recording.nextIndex());
        // Recording is finished and closed before the same path is opened again for playing.
        recording.finish();
        recording.close();

        RepeatParser playing = new RepeatParser(path);
        assertEquals(1, playing.events.size());
        assertArrayEquals(fields, playing.events.get(0));

        List<String> lines = new MacroFileParser(path).lines;
        MacroInfo info = new MacroInfo(path);
        info.parse(lines.get(1).split(MacroFileParser.SEPARATOR));
        assertFalse(info.hidden);
        assertEquals(lines.get(1), info.toString());
        info.parse(lines.get(0).split(MacroFileParser.SEPARATOR));
        assertTrue(info.hidden);
        assertTrue(new File(RepeatParser.getMacroDir(path)).isDirectory());
    }

    @Test
    public void repeatCountIsKeptInTheHeaderAndTheBodyStays() throws Exception {
        String path = new File(BackupFiles.macroDir, "count.txt").getPath();
        // The header carries the count 4, followed by two body lines, the second indented by a
        // tab; the body must survive the rewrite unchanged.
        Files.write(new File(path).toPath(), List.of(MacroFileParser.HEADER + "|4", "Tap|1|2", "\tTap|3|4"));
        assertEquals(4, new MacroFile("count.txt").getRepeatCount());
        // A macro whose file was never written reports a count of 1.
        assertEquals(1, new MacroFile("missing.txt").getRepeatCount());

        // With false as the second argument, the file is loaded explicitly by the following call.
        MacroFile file = new MacroFile("count.txt", false);
        file.load();
        file.setRepeatCount(0);
        file.save();
        // Only the header changes, to "|0". Both body lines, including the tab, stay exactly as
        // written, and RepeatParser then reads the count 0.
        assertEquals(List.of(MacroFileParser.HEADER + "|0", "Tap|1|2", "\tTap|3|4"), Files.readAllLines(new File(path).toPath()));
        assertEquals(0, new RepeatParser(path).getRepeatCount());
        assertEquals(new File(path).lastModified(), file.getInfo().time.getTime());
        // Only count.txt is listed; missing.txt was never created.
        assertArrayEquals(new String[]{"count.txt"}, BackupFiles.listMacroFiles());
    }
}
