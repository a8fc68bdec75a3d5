/*
 * Turns a macro service's broadcasts into actions. State values 2 and 3 count as a running macro,
 * which the screen turning off or the capture ending stops. The integrity error and the
 * notification's stop both end the service through its own start-command path.
 */
package actions;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welrovio.touchmacro.pro.MyAccessibilityService;
import com.welrovio.touchmacro.pro.R;

import java.util.function.IntSupplier;

import common.ServiceAction;
import projection.MediaProjectionState;

/**
 * A macro service's broadcasts: the screen going off or the capture ending stop a running
 * macro; the notification's stop and an integrity error stop the service.
 */
public class ScreenReceiver extends BroadcastReceiver {
    private final Service service;
    private final IntSupplier state;
    private final Runnable stopMacro;

    /** kind: the one case the service uses (2). */
    public ScreenReceiver(int kind, MyAccessibilityService service) {
        // kind is ignored; the state and the stop action come from the accessibility service.
        this(service, () -> service.state, service::stopRecording);
    }

    /**
     * Lets another service supply its own state reader and stop action.
     */
    protected ScreenReceiver(Service service, IntSupplier state, Runnable stopMacro) {
        this.service = service;
        this.state = state;
        this.stopMacro = stopMacro;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean running = state.getAsInt() == 2 || state.getAsInt() == 3;
        // String.valueOf turns a null action into "null", so the switch never throws and a null
        // action falls to default.
        switch (String.valueOf(intent.getAction())) {
            case Intent.ACTION_SCREEN_OFF:
                if (running) stopMacro.run();
                break;
            case MediaProjectionState.ACTION_PROJECTION_STOPPED:
                // The projection is released even when no macro runs.
                MediaProjectionState.getInstance().release();
                if (running) stopMacro.run();
                break;
            case "com.welrovio.touchmacro.integrity.error":
                // Shows the result extra, or 0 when the intent has none.
                Toast.makeText(service, service.getString(R.string.integrity_error, intent.getIntExtra("result", 0)),
                        Toast.LENGTH_LONG).show();
                // Feeding SERVICE_STOP to onStartCommand runs the same stop path the service uses
                // for that action.
                service.onStartCommand(new Intent(ServiceAction.SERVICE_STOP.getAction()), 0, 0);
                break;
            case "notification.action.STOP":
                service.onStartCommand(new Intent(ServiceAction.SERVICE_STOP.getAction()), 0, 0);
                break;
            default:
                break;
        }
    }
}
