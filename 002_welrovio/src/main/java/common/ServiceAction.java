package common;

/**
 * Every intent action of the app's services and receivers.
 */
public enum ServiceAction {
    SERVICE_START("com.welrovio.service_start"),
    SERVICE_STOP("com.welrovio.service_stop"),
    /** Carries an int extra "command": 1 play, 2 record, 4 macro view, 5 file choice, 7 idle. */
    MEDIA_PROJECTION_PERMISSION("com.welrovio.service.media.projection.permission"),
    SERVICE_MACRO_STOP("com.welrovio.service.macro.stop"),
    ALARM_SETUP("com.welrovio.alarm_setup"),
    ALARM_FIRE("com.welrovio.alarm_fire"),
    DELAY_TIMER_EXPIRED("com.welrovio.delay_timer_expired"),
    PLAY_STATUS_ALARM("com.welrovio.play_status_alarm"),
    RECORD_STATUS_ALARM("com.welrovio.record_status_alarm");

    private final String action;

    ServiceAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
