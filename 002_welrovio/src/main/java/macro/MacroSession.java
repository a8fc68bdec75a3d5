package macro;

/**
 * A host screen's view of the macro: whether it plays, pauses or records.
 */
public class MacroSession {
    /** The macro's events once a session has loaded them. */
    private RepeatParser macro;
    private boolean playing;
    private boolean paused;
    private boolean recording;

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isRecording() {
        return recording;
    }

    public void stop() {
        playing = false;
        paused = false;
        recording = false;
    }

    public RepeatParser getMacro() {
        return macro;
    }
}
