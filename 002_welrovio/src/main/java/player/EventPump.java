package player;

/**
 * Feeds the pointer state of a MotionInjector.
 */
public class EventPump {
    final MotionInjector injector;

    public EventPump(MotionInjector injector) {
        this.injector = injector;
    }
}
