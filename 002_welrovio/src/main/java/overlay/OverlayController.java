package overlay;

import macro.RepeatParser;

/**
 * Ties a host screen to the macro session it shows.
 */
public class OverlayController {
    public final OverlayHost host;
    public final RepeatParser macro;

    public OverlayController(OverlayHost host, RepeatParser macro) {
        this.host = host;
        this.macro = macro;
    }
}
