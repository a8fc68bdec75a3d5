/*
 * Holds one macro-file event as 18 fields. toArray writes them in a fixed order, and fromArray
 * reads the same positions back, so a new field has to be added to both at the same index.
 */
package macro;

/**
 * One recorded event; toArray() gives the fields of its macro-file line in order.
 */
public class RecordInfo {
    public final String macroPath;
    public String type = "";
    public int x;
    public int y;
    public int x2;
    public int y2;
    /** Seconds from the end of the previous event. */
    public float delay;
    public int rotation;
    /** 0 tap, 1 swipe, 2 press, 3 gesture. */
    public int mode;
    /** Milliseconds. */
    public int duration;
    public int timeout;
    public float threshold;
    public String imageName = "";
    public int index;
    public boolean enabled;
    public boolean imageCheck;
    public boolean skip;
    public String gestureFile = "";
    public String gesturePath = "";

    public RecordInfo(String macroPath) {
        this.macroPath = macroPath;
    }

    /** Reads back a line written by toArray(); missing fields keep their defaults. */
    public static RecordInfo fromArray(String macroPath, String[] fields) {
        RecordInfo info = new RecordInfo(macroPath);
        // copyOf pads a shorter array with nulls and cuts a longer one to 18. A 12-field line
        // therefore gets index 0, enabled true, and empty gesture fields.
        String[] f = java.util.Arrays.copyOf(fields, 18);
        info.type = f[0] == null ? "" : f[0];
        info.x = toInt(f[1]);
        info.y = toInt(f[2]);
        info.x2 = toInt(f[3]);
        info.y2 = toInt(f[4]);
        // Only a null field gives 0 here; any text that is not a float throws
        // NumberFormatException.
        info.delay = f[5] == null ? 0 : Float.parseFloat(f[5]);
        info.rotation = toInt(f[6]);
        info.mode = toInt(f[7]);
        info.duration = toInt(f[8]);
        info.timeout = toInt(f[9]);
        info.threshold = f[10] == null ? 0 : Float.parseFloat(f[10]);
        info.imageName = f[11] == null ? "" : f[11];
        info.index = toInt(f[12]);
        // A missing field means enabled. Any text other than "true" (in any case) means disabled.
        info.enabled = f[13] == null || Boolean.parseBoolean(f[13]);
        info.imageCheck = Boolean.parseBoolean(f[14]);
        info.skip = Boolean.parseBoolean(f[15]);
        info.gestureFile = f[16] == null ? "" : f[16];
        info.gesturePath = f[17] == null ? "" : f[17];
        return info;
    }

    private static int toInt(String field) {
        // A null or empty field gives 0; other non-numeric text throws NumberFormatException.
        return field == null || field.isEmpty() ? 0 : Integer.parseInt(field);
    }

    /**
     * Booleans are written as "true" or "false" and floats as text like "1.5", which fromArray
     * parses back.
     */
    public String[] toArray() {
        return new String[]{type, String.valueOf(x), String.valueOf(y), String.valueOf(x2),
                String.valueOf(y2), String.valueOf(delay), String.valueOf(rotation),
                String.valueOf(mode), String.valueOf(duration), String.valueOf(timeout),
                String.valueOf(threshold), imageName, String.valueOf(index),
                String.valueOf(enabled), String.valueOf(imageCheck), String.valueOf(skip),
                gestureFile, gesturePath};
    }
}
