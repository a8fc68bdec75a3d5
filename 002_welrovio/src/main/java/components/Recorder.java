/*
 * Ends a screen recording: stop finishes the MediaRecorder it wraps, then release frees it, so
 * stop works once.
 */
package components;

import android.media.MediaRecorder;

/**
 * A running screen recording.
 */
public class Recorder {
    private final MediaRecorder mediaRecorder;

    public Recorder(MediaRecorder mediaRecorder) {
        this.mediaRecorder = mediaRecorder;
    }

    public void stop() {
        mediaRecorder.stop();
        mediaRecorder.release();
    }
}
