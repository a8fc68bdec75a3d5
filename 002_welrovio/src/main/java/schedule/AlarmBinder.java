package schedule;

import android.os.Binder;

/**
 * The alarm service's binder for local clients; release() marks that the service no longer
 * serves them.
 */
public class AlarmBinder extends Binder {
    private volatile boolean released;

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }
}
