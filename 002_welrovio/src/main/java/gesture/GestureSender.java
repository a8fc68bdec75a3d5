/*
 * Writes each command to the helper's socket as one UTF-8 line ending in a newline. A failed write
 * closes the socket and clears connected, which is volatile so other threads see the change.
 */
package gesture;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The connection to the on-device input helper, which performs gestures sent as command lines.
 */
public class GestureSender {
    private final Socket socket;
    public volatile boolean connected;

    public GestureSender(Socket socket) {
        this.socket = socket;
        connected = socket.isConnected();
    }

    /**
     * Every send locks on this object, so lines from different threads never interleave on the
     * stream.
     */
    public synchronized void send(String command) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write((command + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // Any write error ends the connection; later sends will fail in the same way.
            disconnect();
        }
    }

    public void disconnect() {
        connected = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
