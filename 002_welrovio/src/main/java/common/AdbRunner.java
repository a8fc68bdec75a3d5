package common;

import android.content.Context;

import com.welrovio.touchmacro.ServiceJNI;

/**
 * Reaches the device through the bundled adb and finds its touch screen and its key device
 * among the input devices, on its own thread.
 */
public class AdbRunner extends Thread {
    /** Where adb reaches this device over TCP, once USB debugging opened the port. */
    static final String TCP_TARGET = "localhost:7777";
    static final int TIMEOUT_MS = 10000;

    public interface Listener {
        /** isOpen: the device's touch screen was found. */
        void onRunnerResult(AdbRunner runner, boolean isOpen);

        void onDeviceReady();
    }

    private final Context context;
    private final String adb;
    private final boolean tcp;
    private final Listener listener;
    private String deviceName;
    private String deviceKeyName;

    public AdbRunner(Context context, String adb, boolean tcp, Listener listener) {
        this.context = context;
        this.adb = adb;
        this.tcp = tcp;
        this.listener = listener;
    }

    @Override
    public void run() {
        ServiceJNI jni = ServiceJNI.getInstance();
        jni.Init(context, context.getFilesDir().getAbsolutePath(), adb);
        if (tcp) jni.exec(adb + " connect " + TCP_TARGET, TIMEOUT_MS);
        String devices = jni.exec(adb + " shell getevent -pl", TIMEOUT_MS);
        String current = null;
        for (String line : devices == null ? new String[0] : devices.split("\n")) {
            line = line.trim();
            if (line.startsWith("add device")) current = line.substring(line.indexOf(':') + 1).trim();
            else if (line.contains("ABS_MT_POSITION_X") && deviceName == null) deviceName = current;
            else if (line.contains("KEY_VOLUMEUP") && deviceKeyName == null) deviceKeyName = current;
        }
        boolean open = deviceName != null;
        if (open) listener.onDeviceReady();
        listener.onRunnerResult(this, open);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceKeyName() {
        return deviceKeyName;
    }
}
