package player;

import com.welrovio.touchmacro.ServiceJNI;

import components.PlayerTask;
import macro.RecordInfo;
import macro.RepeatParser;

/**
 * The adb service's player: sends each event to the device as an input command through the
 * bundled adb, and runs stopCallback when the macro has ended.
 */
public class PlayerThread extends player.PlayerTask {
    /** The bundled adb binary; set by the service when it is created. */
    public static String adbPath;
    static final int TIMEOUT_MS = 5000;
    public Runnable stopCallback;

    public PlayerThread(RepeatParser parser, String touchDevice, String keyDevice) {
        super(parser, touchDevice, keyDevice);
    }

    @Override
    protected void perform(RecordInfo e, int number, int loop) {
        String input;
        switch (e.mode) {
            case 0: input = "tap " + e.x + " " + e.y; break;
            case 1: input = "swipe " + e.x + " " + e.y + " " + e.x2 + " " + e.y2 + " " + e.duration; break;
            case 2: input = "swipe " + e.x + " " + e.y + " " + e.x + " " + e.y + " " + e.duration; break;
            default: return;
        }
        ServiceJNI.getInstance().exec(adbPath + " shell input " + input, TIMEOUT_MS);
        PlayerTask.show(e);
    }

    @Override
    protected void finished() {
        if (stopCallback != null) stopCallback.run();
    }
}
