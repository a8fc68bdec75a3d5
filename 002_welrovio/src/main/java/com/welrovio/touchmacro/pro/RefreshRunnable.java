package com.welrovio.touchmacro.pro;

/**
 * Runs one poll of an AdbStatusTask on the UI thread.
 */
final class RefreshRunnable implements Runnable {
    private final AdbStatusTask task;

    RefreshRunnable(AdbStatusTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        AdbStatusTask.runPoll(task);
    }
}
