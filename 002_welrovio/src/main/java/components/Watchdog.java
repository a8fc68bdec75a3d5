/*
 * Reads the touch device as fixed 24-byte event records on its own thread and tracks the latest x
 * and y. It notes where and when a touch goes down, and on lift it sends the handler one message
 * for the gesture; cancel ends the loop from another thread.
 */
package components;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import overlay.TapInjector;

/**
 * Reads the touch device's input events (Linux input_event records) and posts each completed
 * touch to the handler as message 1: {time, mode (0 tap, 1 swipe, 2 press), x, y, x2, y2, ms}.
 */
public class Watchdog extends Thread {
    static final int EVENT_SIZE = 24;
    static final int EV_SYN = 0;
    static final int EV_KEY = 1;
    static final int EV_ABS = 3;
    static final int BTN_TOUCH = 0x14a;
    static final int SWIPE_PX = 20;
    static final long PRESS_MS = 500;
    public volatile boolean cancelled;
    public volatile boolean touchReady;
    public volatile boolean keyReady;
    public InputStream touchInput;
    public InputStream keyInput;
    public String touchDevice;
    public String keyDevice;
    public Handler handler;
    public TapInjector touchOverlay;

    @Override
    public void run() {
        try (DataInputStream in = new DataInputStream(new FileInputStream(touchDevice))) {
            touchInput = in;
            touchReady = true;
            byte[] record = new byte[EVENT_SIZE];
            int x = 0, y = 0, startX = 0, startY = 0;
            long downAt = 0;
            int touch = -1;
            while (!cancelled) {
                in.readFully(record);
                // Each record is little-endian, with type at byte 16, code at 18 and value at 20;
                // the first 16 bytes are not read.
                ByteBuffer b = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
                int type = b.getShort(16) & 0xffff;
                int code = b.getShort(18) & 0xffff;
                int value = b.getInt(20);
                // Each axis takes either of two ABS codes. Values persist between touches, so a
                // touch with no move events reuses the last position.
                if (type == EV_ABS && (code == 0x00 || code == 0x35)) x = value;
                else if (type == EV_ABS && (code == 0x01 || code == 0x36)) y = value;
                else if (type == EV_KEY && code == BTN_TOUCH) touch = value;
                else if (type == EV_SYN && touch == 1) {
                    // A down takes effect only at the sync that follows it, and resetting touch to
                    // -1 makes each down and each lift count once.
                    downAt = SystemClock.elapsedRealtime();
                    startX = x;
                    startY = y;
                    touch = -1;
                } else if (type == EV_SYN && touch == 0) {
                    long now = SystemClock.elapsedRealtime();
                    long elapsed = now - downAt;
                    // Start (100,100) and end (110,115) are about 18 px apart, not over 20, so 600
                    // ms gives a press (2) and 300 ms a tap (0).
                    int mode = Math.hypot(x - startX, y - startY) > SWIPE_PX ? 1 : elapsed >= PRESS_MS ? 2 : 0;
                    handler.sendMessage(Message.obtain(handler, 1, new long[]{now, mode, startX, startY, x, y, elapsed}));
                    touch = -1;
                }
            }
        } catch (IOException e) {
            touchReady = false;
        }
    }

    public void cancel() {
        // The flag is only checked between records, so cancel also closes the stream and
        // interrupts the thread.
        cancelled = true;
        try {
            if (touchInput != null) touchInput.close();
        } catch (IOException ignored) {
        }
        interrupt();
    }
}
