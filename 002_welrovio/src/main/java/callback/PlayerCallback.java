package callback;

import android.graphics.Point;
import android.graphics.PointF;

import com.welrovio.touchmacro.pro.MyAccessibilityService;

import macro.RecordInfo;
import overlay.TapInjector;

/**
 * Carries out the events of the accessibility service's player and reports its progress and
 * end to the service.
 */
public class PlayerCallback {
    private final MyAccessibilityService service;

    /** kind: the one case the service uses (11). */
    public PlayerCallback(int kind, MyAccessibilityService service) {
        this.service = service;
    }

    /** Taps, swipes and presses on the screen; other events only take their time. */
    public void perform(RecordInfo e, int number, int loop) {
        service.handler.post(() -> {
            if (service.overlayPanel != null) service.overlayPanel.setLabel(loop + " • " + number);
        });
        try {
            switch (e.mode) {
                case 0:
                    TapInjector touches = service.tapInjector;
                    if (touches != null) {
                        touches.inject(0, 100, e.x, e.y);
                        touches.inject(1, 100, e.x, e.y);
                    }
                    service.tapAt(new PointF(e.x, e.y));
                    break;
                case 1:
                    service.swipe(e.duration, new Point(e.x, e.y), new Point(e.x2, e.y2));
                    break;
                case 2:
                    service.swipe(e.duration, new Point(e.x, e.y), new Point(e.x, e.y));
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
            // a gesture the system refuses is skipped
        }
    }

    /** The macro has ended: the service returns to idle. */
    public void finished() {
        service.handler.post(service::stopRecording);
    }
}
