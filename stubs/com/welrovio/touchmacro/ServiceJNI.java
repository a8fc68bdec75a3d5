/*
 * Stand-in for the app's native layer (libtouchmacro with its JNI bridge), which is not in this
 * repository. It keeps the numbered values that the app sets and reads in the app's own
 * preferences, runs exec commands for real, reads recorded input-event files and has no device
 * frames. Key 1 (alarms may be added) is false unless set; the app never sets it. Init answers
 * "Retry" while no integrity token (key 9) is stored, so the integrity check runs.
 */
package com.welrovio.touchmacro;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

public class ServiceJNI {
    private static final String PREFS = "service_jni";
    /** Key 8: the nonce of the integrity request; key 9: the integrity token; key 12: status. */
    private static final int KEY_NONCE = 8;
    private static final int KEY_TOKEN = 9;
    private static final int KEY_STATUS = 12;
    /** Status bit: no verified integrity token yet. */
    private static final long STATUS_UNVERIFIED = 0x20;
    /** One Linux input_event on a 64-bit device: timeval (2 longs), type, code, value. */
    private static final int EVENT_SIZE = 24;

    private static final ServiceJNI instance = new ServiceJNI();

    public static ServiceJNI getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String Init(Context context, String filesDir, String adbExecPath) {
        prefs(context).edit().putString("files_dir", filesDir).putString("adb", adbExecPath).apply();
        return getStringValue(context, KEY_TOKEN).isEmpty() ? "Retry" : "OK";
    }

    public String getStringValue(Context context, int key) {
        if (key == KEY_NONCE) {
            byte[] nonce = new byte[24];
            new SecureRandom().nextBytes(nonce);
            return Base64.encodeToString(nonce, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
        return prefs(context).getString("s" + key, "");
    }

    public void setStringValue(Context context, int key, String value) {
        prefs(context).edit().putString("s" + key, value).apply();
    }

    public void setValue(Context context, int key, int value) {
        prefs(context).edit().putLong("v" + key, value).apply();
    }

    public long getLongValue(Context context, int key) {
        if (key == KEY_STATUS && getStringValue(context, KEY_TOKEN).isEmpty()) {
            return STATUS_UNVERIFIED;
        }
        return prefs(context).getLong("v" + key, 0L);
    }

    public boolean getBooleanValue(Context context, int key) {
        return prefs(context).getLong("v" + key, 0L) != 0L;
    }

    /** The last screen frame of the device; there is no device here, so there is none. */
    public ByteBuffer getLastImage() {
        return null;
    }

    public void resetLastImage() {
    }

    /** Info 1: the duration in ms of a recorded input-event file, from its first and last event. */
    public long getFileInfo(String path, int info) {
        if (info != 1) return 0;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long count = file.length() / EVENT_SIZE;
            if (count < 2) return 0;
            return eventTimeMs(file, count - 1) - eventTimeMs(file, 0);
        } catch (IOException e) {
            return 0;
        }
    }

    private static long eventTimeMs(RandomAccessFile file, long index) throws IOException {
        byte[] head = new byte[16];
        file.seek(index * EVENT_SIZE);
        file.readFully(head);
        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        return b.getLong() * 1000 + b.getLong() / 1000;
    }

    /** Runs a shell command; returns its output, or null when it fails to run or times out. */
    public String exec(String cmd, int timeoutMs) {
        try {
            Process process = new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Thread reader = new Thread(() -> {
                try (InputStream in = process.getInputStream()) {
                    in.transferTo(out);
                } catch (IOException ignored) {
                }
            });
            reader.start();
            if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                return null;
            }
            reader.join(timeoutMs);
            return out.toString();
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
