/*
 * Handles the adb service's dialog buttons. Kind 1 empties the macro file and asks the overlay for
 * a new recording; any other kind starts recording into the settings' macro path, and when which
 * is 1 it also starts a media projection capture.
 */
package components;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;

import com.welrovio.touchmacro.TouchMacroService;

import listener.OverlayListener;
import macro.RepeatParser;
import projection.MediaProjectionOwner;
import projection.MediaProjectionState;

/**
 * Dialog buttons of the adb service: 0 starts recording in the chosen mode (0 the service's own
 * capture, 1 media projection), 1 records the macro again from the start.
 */
public class ActionClickListener implements DialogInterface.OnClickListener {
    private final TouchMacroService service;
    private final int kind;

    public ActionClickListener(TouchMacroService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // This branch reads service.macroPath, while the recording branch below uses
        // settings.getMacroPath().
        if (kind == 1) {
            RepeatParser macro = new RepeatParser(service.macroPath);
            macro.events.clear();
            macro.finish();
            OverlayListener.request(service, 2);
            return;
        }
        // The macro, start time and state are set under the service's lock, so code that locks the
        // service sees all three change together.
        synchronized (service) {
            service.macro = new RepeatParser(service.settings.getMacroPath());
            service.startTime = SystemClock.elapsedRealtime();
            service.state = 3;
        }
        service.settings.resetCounter();
        if (which == 1) {
            MediaProjectionState.getInstance().setOwner(MediaProjectionOwner.RECORDER);
            MediaProjectionState.getInstance().startCapture();
        }
        if (service.overlayWindow != null) {
            service.overlayWindow.updateState(View.VISIBLE, 3);
            service.overlayWindow.setExpanded(true);
        }
    }
}
