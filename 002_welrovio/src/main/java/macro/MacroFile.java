package macro;

import com.welrovio.database.MacroInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import f2.BackupFiles;

/**
 * A macro file of the macro folder, by name: its repeat count and, once loaded, its lines.
 */
public class MacroFile {
    private final File file;
    private int repeatCount = 1;
    private final List<String> body = new ArrayList<>();
    /** Size in bytes, known after load(). */
    public long fileSize;

    public MacroFile(String name) {
        this(name, true);
    }

    /** Reads the header at once, and the whole file too when load is true. */
    public MacroFile(String name, boolean load) {
        file = new File(BackupFiles.macroDir, name);
        List<String> lines = new MacroFileParser(file.getPath()).lines;
        if (!lines.isEmpty()) repeatCount = MacroFileParser.repeatCount(lines.get(0));
        if (load) load();
    }

    public boolean exists() {
        return file.isFile();
    }

    public void load() {
        List<String> lines = new MacroFileParser(file.getPath()).lines;
        body.clear();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0 || !lines.get(i).startsWith(MacroFileParser.HEADER)) body.add(lines.get(i));
        }
        fileSize = file.length();
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void save() {
        try {
            MacroFileParser.write(file.getPath(), repeatCount, body);
        } catch (IOException ignored) {
        }
    }

    /** The file's header info, with the time it was last saved. */
    public MacroInfo getInfo() {
        MacroInfo info = new MacroInfo(file.getPath());
        info.parse(new String[]{MacroFileParser.HEADER, String.valueOf(repeatCount)});
        info.time = new Date(file.lastModified());
        return info;
    }
}
