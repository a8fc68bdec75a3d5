package components;

import android.os.Binder;

/**
 * The adb service's binder for local clients.
 */
public class LocalBinder extends Binder {
}
