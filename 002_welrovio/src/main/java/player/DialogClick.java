/*
 * Click handler for the accessibility service's dialogs, choosing its action by the kind given at
 * construction; the clicked button is ignored.
 */
package player;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.welrovio.touchmacro.pro.MyAccessibilityService;

import macro.RepeatParser;

/**
 * Buttons of the accessibility service's dialogs: 0 asks to leave the app out of battery
 * optimisation, 1 discards the macro just recorded, 2 closes the crash report.
 */
public class DialogClick implements DialogInterface.OnClickListener {
    private final MyAccessibilityService service;
    private final int kind;

    public DialogClick(MyAccessibilityService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // Started from a service, so the settings screen needs a new task; the package URI
                // names this app.
                service.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + service.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 1:
                // Loads the macro at the service's path, empties its events and calls finish on
                // the parser.
                RepeatParser macro = new RepeatParser(service.macroPath);
                macro.events.clear();
                macro.finish();
                break;
            default:
                // Any kind other than 0 and 1 just dismisses the dialog.
                dialog.dismiss();
                break;
        }
    }
}
