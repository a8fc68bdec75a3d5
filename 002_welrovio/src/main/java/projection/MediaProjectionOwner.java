package projection;

/**
 * Who holds the screen capture: the macro view, the player or the recorder.
 */
public enum MediaProjectionOwner {
    MACRO_VIEW,
    PLAYER,
    RECORDER
}
