package messaging;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welrovio.touchmacro.pro.AutoOpenActivity;
import com.welrovio.touchmacro.pro.MyAccessibilityService;

import java.util.Locale;

import overlay.OverlayPanel;

/**
 * Messages of the accessibility service: 0 counts the playing time each second, 5 ends a start
 * that found an empty macro, 14 offers to open the macro of a registered app that came to the front.
 */
public class MessageHandler implements Handler.Callback {
    private final MyAccessibilityService service;
    private int seconds;

    /** kind: the one case the service uses (2). */
    public MessageHandler(int kind, MyAccessibilityService service) {
        this.service = service;
    }

    /** One second more of playing time on the panel while state 2 lasts; returns the new count. */
    public static int tick(int seconds, int state, OverlayPanel panel, Handler handler) {
        if (state != 2) return 0;
        seconds++;
        if (panel != null) panel.setStatus(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        handler.sendEmptyMessageDelayed(0, 1000L);
        return seconds;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                seconds = tick(seconds, service.state, service.overlayPanel, service.handler);
                return true;
            case 5:
                service.stopRecording();
                return true;
            case 14:
                service.startActivity(new Intent(service, AutoOpenActivity.class)
                        .putExtra("package_name", (String) msg.obj).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            default:
                return false;
        }
    }
}
