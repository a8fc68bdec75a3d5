package overlay;

/**
 * What an overlay controller asks of the screen that hosts it.
 */
public interface OverlayHost {
    OverlayController getController();

    boolean isPlaying();

    boolean isPaused();

    boolean isRecording();

    boolean stopMacro();

    void onOverlayShown();

    void onOverlayHidden();

    void onMacroChanged(int macroSize, boolean isRecording);

    void onPlayStarted();

    void onPlayStopped();
}
