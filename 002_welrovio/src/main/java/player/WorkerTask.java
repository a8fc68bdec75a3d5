package player;

import com.welrovio.touchmacro.pro.MyAccessibilityService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import gesture.GestureSender;
import util.OverlayConfig;

/**
 * Connects the accessibility service to the input helper when one listens where the settings
 * say; gestures then go through it.
 */
public class WorkerTask implements Runnable {
    static final int CONNECT_TIMEOUT_MS = 1000;
    private final MyAccessibilityService service;

    /** kind: the one case the service uses (3). */
    public WorkerTask(MyAccessibilityService service, int kind) {
        this.service = service;
    }

    @Override
    public void run() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(OverlayConfig.inputHost, OverlayConfig.inputPort), CONNECT_TIMEOUT_MS);
            service.gestureSender = new GestureSender(socket);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
