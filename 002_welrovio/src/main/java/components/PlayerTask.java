package components;

import overlay.InjectTask;
import overlay.TapInjector;

import macro.RecordInfo;

/**
 * Shows the touches that the adb service's player sends to the device, on its own thread so
 * the player does not wait for the drawing.
 */
public class PlayerTask extends Thread {
    private static PlayerTask active;
    public volatile boolean cancelled;
    public RecordInfo current;
    public RecordInfo pending;
    public TapInjector touchOverlay;

    @Override
    public synchronized void start() {
        active = this;
        super.start();
    }

    /** Hands an event that was sent to the device to the running task. */
    public static void show(RecordInfo event) {
        PlayerTask task = active;
        if (task == null) return;
        synchronized (task) {
            task.pending = event;
            task.notifyAll();
        }
    }

    @Override
    public void run() {
        try {
            while (!cancelled) {
                synchronized (this) {
                    while (pending == null && !cancelled) wait();
                    current = pending;
                    pending = null;
                }
                if (current != null && touchOverlay != null) {
                    RecordInfo e = current;
                    new InjectTask(touchOverlay, e.mode == 1 ? e.duration : 0, 100, e.x, e.y,
                            e.mode == 1 ? e.x2 : e.x, e.mode == 1 ? e.y2 : e.y).run();
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

    public void cancel() {
        cancelled = true;
        if (active == this) active = null;
        interrupt();
    }
}
