package macro;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Opens (or creates) a macro file for recording into or playing: its header and its event
 * lines, each split into the fields of RecordInfo.toArray().
 */
public class RepeatParser {
    /** Numbers the image and gesture files of one recording; reset when a recording starts. */
    static int fileCounter;

    private final String macroPath;
    /** The header fields: the marker, then the repeat count. */
    public String[] header;
    public final List<String[]> events = new ArrayList<>();

    public RepeatParser(String macroPath) {
        this.macroPath = macroPath;
        List<String> lines = new MacroFileParser(macroPath).lines;
        header = new String[]{MacroFileParser.HEADER, "1"};
        for (String line : lines) {
            if (line.startsWith(MacroFileParser.HEADER)) {
                header = line.split(MacroFileParser.SEPARATOR);
            } else {
                events.add(line.split(MacroFileParser.SEPARATOR));
            }
        }
        if (lines.isEmpty() && !new File(macroPath).isDirectory()) finish();
    }

    public int getRepeatCount() {
        return MacroFileParser.repeatCount(String.join(MacroFileParser.JOIN, header));
    }

    public int nextIndex() {
        return events.size() + 1;
    }

    public void addEvent(String[] event) {
        events.add(event);
    }

    /** Writes the header and every event back to the file. */
    public void finish() {
        List<String> body = new ArrayList<>();
        for (String[] event : events) body.add(String.join(MacroFileParser.JOIN, event));
        try {
            MacroFileParser.write(macroPath, getRepeatCount(), body);
        } catch (IOException ignored) {
        }
    }

    public void close() {
        events.clear();
    }

    /** The folder of a macro's images and gesture files: its path without the extension. */
    public static String getMacroDir(String macroPath) {
        int dot = macroPath.lastIndexOf('.');
        File dir = new File(dot > macroPath.lastIndexOf('/') ? macroPath.substring(0, dot) : macroPath + "_files");
        dir.mkdirs();
        return dir.getPath();
    }

    public static String newImageFileName() {
        return newFileName("IMG_", ".png");
    }

    public static String newGestureFileName() {
        return newFileName("GES_", ".raw");
    }

    private static synchronized String newFileName(String prefix, String extension) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return prefix + time + "_" + (++fileCounter) + extension;
    }
}
