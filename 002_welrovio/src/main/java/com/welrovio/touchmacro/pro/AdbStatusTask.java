package com.welrovio.touchmacro.pro;

import java.util.TimerTask;

// Refreshes the debug setup state on the UI thread each time the timer fires
class AdbStatusTask extends TimerTask {
    public static final void runPoll(AdbStatusTask adbStatusTask) { adbStatusTask.refreshOuterState(); }
    private final void refreshOuterState() { this.outer.refreshDebugState(); }

    AdbStatusTask(USBDebugSetupActivity activity) {
        super();
        this.outer = activity;
    }

    final USBDebugSetupActivity outer;

    @Override
    public void run() {
        // Timer threads cannot touch views, so the refresh is posted to the UI thread.
        outer.runOnUiThread(new RefreshRunnable(this));

    }
}
