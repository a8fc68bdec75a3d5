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

    public String[] toArray() {
        return new String[]{type, String.valueOf(x), String.valueOf(y), String.valueOf(x2),
                String.valueOf(y2), String.valueOf(delay), String.valueOf(rotation),
                String.valueOf(mode), String.valueOf(duration), String.valueOf(timeout),
                String.valueOf(threshold), imageName, String.valueOf(index),
                String.valueOf(enabled), String.valueOf(imageCheck), String.valueOf(skip),
                gestureFile, gesturePath};
    }
}
