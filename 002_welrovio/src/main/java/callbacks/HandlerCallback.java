package callbacks;

import android.os.Handler;
import android.os.Message;

import com.welrovio.touchmacro.TouchMacroService;

import messaging.MessageHandler;

/**
 * Messages of the adb service: 0 counts the playing time each second, 1 records a touch from
 * the watchdog, 5 ends a start that found an empty macro.
 */
public class HandlerCallback implements Handler.Callback {
    private final TouchMacroService service;
    private int seconds;

    /** kind: the one case the service uses (1). */
    public HandlerCallback(int kind, TouchMacroService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                seconds = MessageHandler.tick(seconds, service.state, service.overlayWindow, service.handler);
                return true;
            case 1:
                long[] t = (long[]) msg.obj;
                service.sampler.add(t[0], (int) t[4], (int) t[5]);
                // the next event's delay counts from the end of this one
                if (service.recordEvent(t[0], (int) t[1], (int) t[2], (int) t[3], (int) t[4], (int) t[5], t[6])) {
                    service.startTime = t[0];
                }
                return true;
            case 5:
                service.stopMacro(null);
                return true;
            default:
                return false;
        }
    }
}
