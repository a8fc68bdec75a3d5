package alarm;

import com.welrovio.touchmacro.TouchMacroService;

/**
 * Runs when the adb service's player has played the macro to its end: the service stops it.
 */
public class StopRunnable implements Runnable {
    private final TouchMacroService service;

    /** kind: the one case the service uses (6). */
    public StopRunnable(int kind, TouchMacroService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.handler.post(() -> service.stopMacro(null));
    }
}
