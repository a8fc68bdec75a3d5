package gesture;

/**
 * One gesture for the input helper: 1 press, 2 drag, 4 tap, with its points and duration.
 */
public class GestureBuilder {
    public int action;
    public int duration;
    public int x1;
    public int y1;
    public int x2;
    public int y2;

    /** The helper's command line, e.g. "tap 10 20 200". */
    public String build() {
        switch (action) {
            case 1: return "press " + x1 + " " + y1 + " " + duration;
            case 2: return "drag " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + duration;
            default: return "tap " + x1 + " " + y1 + " " + duration;
        }
    }
}
