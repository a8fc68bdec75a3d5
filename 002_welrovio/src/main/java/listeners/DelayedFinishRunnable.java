package listeners;

import com.welrovio.touchmacro.pro.SubscriptionUpdate;

/**
 * Closes the waiting screen when its time is up.
 */
public final class DelayedFinishRunnable implements Runnable {
    private final SubscriptionUpdate activity;

    public DelayedFinishRunnable(SubscriptionUpdate activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SubscriptionUpdate.forwardFinish(activity);
    }
}
