/*
 * Builds the dialog, sets its window to an overlay type so a service with no activity can show it,
 * then shows it and returns it to the caller.
 */
package util;

import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.app.Service;
import android.view.WindowManager;

/**
 * Shows a dialog from a service, as an overlay window.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    public static AlertDialog show(Service service, AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        // An accessibility service gets the accessibility overlay type and any other service the
        // application overlay type; the type is set before show() because it applies when the
        // window is added.
        dialog.getWindow().setType(service instanceof AccessibilityService
                ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.show();
        return dialog;
    }
}
