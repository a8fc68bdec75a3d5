/*
 * Runs a swipe by calling injector.inject with action 0 at evenly spaced points, one every frame,
 * and then action 1 at the end point.
 */
package overlay;

/**
 * Moves a pointer's mark from the start to the end of a swipe over its duration.
 */
public class InjectTask implements Runnable {
    static final int FRAME_MS = 16;
    private final TapInjector injector;
    private final int interval;
    private final int pointerId;
    private final int x1;
    private final int y1;
    private final int x2;
    private final int y2;

    public InjectTask(TapInjector injector, int interval, int pointerId, int x1, int y1, int x2, int y2) {
        this.injector = injector;
        this.interval = interval;
        this.pointerId = pointerId;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public void run() {
        // For an interval of 500 ms this gives 31 steps, each about 1/31 of the way; an interval
        // under 16 ms gives one step at the start point.
        int steps = Math.max(1, interval / FRAME_MS);
        try {
            for (int i = 0; i < steps; i++) {
                injector.inject(0, pointerId, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
                Thread.sleep(FRAME_MS);
            }
        } catch (InterruptedException ignored) {
        }
        injector.inject(1, pointerId, x2, y2);
    }
}
