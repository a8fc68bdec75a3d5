package macro;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a macro file: a header line (the play options, the repeat count among them), then one
 * line per event, fields split by SEPARATOR. A line that starts with a tab belongs to the line
 * above it.
 */
public class MacroFileParser {
    public static final String SEPARATOR = "\\|";
    /** The fields are joined with this text when a line is written. */
    public static final String JOIN = "|";
    /** First field of the header line. */
    public static final String HEADER = "#TouchMacro";

    /** Every non-empty line of the file, the header included; empty when there is no file. */
    public final List<String> lines = new ArrayList<>();

    public MacroFileParser(String macroPath) {
        File file = new File(macroPath);
        if (!file.isFile()) return;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty()) lines.add(line);
            }
        } catch (IOException ignored) {
        }
    }

    /** Writes the header with the repeat count and then the given lines. */
    static void write(String macroPath, int repeatCount, List<String> body) throws IOException {
        List<String> out = new ArrayList<>();
        out.add(HEADER + JOIN + repeatCount);
        out.addAll(body);
        File file = new File(macroPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), out, StandardCharsets.UTF_8);
    }

    /** The repeat count of a header line, or 1 when the line is not a header. */
    static int repeatCount(String headerLine) {
        String[] fields = headerLine.split(SEPARATOR);
        if (fields.length < 2 || !HEADER.equals(fields[0])) return 1;
        try {
            return Integer.parseInt(fields[1]);
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
