/*
 * Runs a macro on its own thread. run filters the parser's events, then loops over them, sleeping
 * each event's delay, calling perform and then sleeping the event's duration. Subclasses override
 * perform and finished. cancel stops the loop without finished being called.
 */
package player;

import java.util.ArrayList;
import java.util.List;

import callback.PlayerCallback;
import macro.RecordInfo;
import macro.RepeatParser;

/**
 * Plays a macro on its own thread: every enabled event in order, each after its delay, as often
 * as the macro's repeat count says (0: until cancelled).
 */
public class PlayerTask extends Thread {
    protected final RepeatParser parser;
    protected final String touchDevice;
    protected final String keyDevice;
    public PlayerCallback callback;
    protected volatile boolean cancelled;

    public PlayerTask(RepeatParser parser, String touchDevice, String keyDevice) {
        this.parser = parser;
        this.touchDevice = touchDevice;
        this.keyDevice = keyDevice;
    }

    @Override
    public void run() {
        List<RecordInfo> events = new ArrayList<>();
        for (String[] fields : parser.events) {
            // Rows whose first field starts with a tab are left out of playback.
            if (fields.length > 0 && fields[0].startsWith("\t")) continue;
            RecordInfo event = RecordInfo.fromArray("", fields);
            if (event.enabled && !event.skip) events.add(event);
        }
        int repeat = parser.getRepeatCount();
        try {
            // An empty list ends at once and still calls finished; a repeat count of 0 loops until
            // cancelled.
            for (int loop = 1; !events.isEmpty() && (repeat == 0 || loop <= repeat); loop++) {
                for (int i = 0; i < events.size(); i++) {
                    RecordInfo event = events.get(i);
                    // The delay is in seconds: 1.5 sleeps 1500 ms.
                    Thread.sleep((long) (event.delay * 1000));
                    // Checked after the delay, so a cancel during it performs nothing more.
                    if (cancelled) return;
                    perform(event, i + 1, loop);
                    // Waits out the gesture, so the next delay starts after it ends; a negative
                    // duration waits nothing.
                    Thread.sleep(Math.max(0, event.duration));
                }
            }
        } catch (InterruptedException e) {
            return;
        }
        if (!cancelled) finished();
    }

    /** Performs one event; number counts from 1 within the loop. */
    protected void perform(RecordInfo event, int number, int loop) {
        if (callback != null) callback.perform(event, number, loop);
    }

    protected void finished() {
        if (callback != null) callback.finished();
    }

    public void cancel() {
        cancelled = true;
        // The interrupt wakes a sleeping run, which then returns without calling finished.
        interrupt();
    }
}
