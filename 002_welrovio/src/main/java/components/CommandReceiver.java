package components;

import android.content.Context;
import android.content.Intent;

import com.welrovio.touchmacro.TouchMacroService;

import actions.ScreenReceiver;

/**
 * The adb service's broadcasts: those of the accessibility service, and the schedule's exit,
 * which stops the macro "by schedule".
 */
public class CommandReceiver extends ScreenReceiver {
    private final TouchMacroService service;

    /** kind: the one case the service uses (0). */
    public CommandReceiver(int kind, TouchMacroService service) {
        super(service, () -> service.state, () -> service.stopMacro(null));
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.welrovio.touchmacro.alarm.service.EXIT".equals(intent.getAction())) {
            service.stopMacro("by schedule");
        } else {
            super.onReceive(context, intent);
        }
    }
}
