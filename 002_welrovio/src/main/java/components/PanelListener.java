package components;

import com.welrovio.touchmacro.TouchMacroService;

import player.ScreenCallback;

/**
 * The adb service's macro-view capture button.
 */
public class PanelListener extends ScreenCallback {
    public PanelListener(TouchMacroService service) {
        super(service);
    }
}
