/*
 * Serves the floating controller for either host service and casts service by kind. Kind 6 is
 * treated as MyAccessibilityService, and most branches treat any other kind as TouchMacroService.
 * Screen-capture commands go through request, which reaches the service directly once projection
 * is granted and through the consent screen otherwise.
 */
package listener;

import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.welrovio.touchmacro.TouchMacroService;
import com.welrovio.touchmacro.pro.MyAccessibilityService;
import com.welrovio.touchmacro.pro.R;
import com.welrovio.touchmacro.pro.RecordInstructionActivity;
import com.welrovio.touchmacro.pro.ScreenRecordPermissionActivity;

import common.ServiceAction;
import f2.AppSettings;
import overlay.OverlayPanel;
import projection.MediaProjectionOwner;
import projection.MediaProjectionState;

/**
 * The controller's buttons: kind 6 drives the accessibility service, kind 1 the adb service.
 */
public class OverlayListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final int kind;
    private final Service service;

    public OverlayListener(int kind, Service service) {
        this.kind = kind;
        this.service = service;
    }

    /** Hands a permission command to the service, through the consent screen while none is held. */
    public static void request(Service service, int command) {
        // The command number travels as an extra, so both paths deliver it. The record button
        // sends 2 and checking the toggle sends 4.
        Intent intent = new Intent(ServiceAction.MEDIA_PROJECTION_PERMISSION.getAction()).putExtra("command", command);
        if (MediaProjectionState.getInstance().isGranted()) {
            // Calls onStartCommand directly on this service object instead of going through
            // startService, so it runs at once on the calling thread.
            service.onStartCommand(intent.setClass(service, service.getClass()), 0, 0);
        } else {
            intent.setClass(service, ScreenRecordPermissionActivity.class);
            // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
            // clears any task the activity already has.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            service.startActivity(intent);
        }
    }

    private OverlayPanel panel() {
        return kind == 6 ? ((MyAccessibilityService) service).overlayPanel : ((TouchMacroService) service).overlayWindow;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_play) {
            if (kind == 6) ((MyAccessibilityService) service).requestMediaProjection();
            else ((TouchMacroService) service).requestMediaProjection();
        } else if (id == R.id.btn_record) {
            // When the service's state is 3, the button stops the recording or the macro. In any
            // other state it opens the instruction screen if showRecordInstruction is set, and
            // otherwise requests command 2.
            if (kind == 6 && ((MyAccessibilityService) service).state == 3) ((MyAccessibilityService) service).stopRecording();
            else if (kind == 1 && ((TouchMacroService) service).state == 3) ((TouchMacroService) service).stopMacro(null);
            else if (AppSettings.showRecordInstruction) {
                service.startActivity(new Intent(service, RecordInstructionActivity.class)
                        .putExtra("from", service.getClass().getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else request(service, 2);
        } else if (id == R.id.btn_stop) {
            if (kind == 6) ((MyAccessibilityService) service).stopRecording();
            else ((TouchMacroService) service).stopMacro(null);
        } else if (id == R.id.btn_tool && kind == 6) {
            // Only for kind 6; with any other kind, btn_tool matches no branch and the click does
            // nothing.
            MyAccessibilityService s = (MyAccessibilityService) service;
            // Cycles 0 to 4 and wraps, so from 4 the next click gives (4 + 1) % 5 = 0.
            s.overlayPanel.menuIndex = (s.overlayPanel.menuIndex + 1) % 5;
            s.showRecordingMenu(s.overlayPanel.menuIndex);
        } else if (id == R.id.btn_file) {
            panel().selectFile(service);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (button.getId() == R.id.panel_expand) {
            panel().setExpanded(checked);
        } else if (checked) {
            // Unchecking instead releases the MACRO_VIEW hold on the projection and hides the
            // toolbar or panel. It stops the foreground notification only when canStartRecording
            // returns true.
            request(service, 4);
        } else {
            MediaProjectionState.getInstance().releaseOwner(MediaProjectionOwner.MACRO_VIEW);
            if (kind == 6) {
                MyAccessibilityService s = (MyAccessibilityService) service;
                s.toolbar.setVisibility(View.GONE);
                if (s.canStartRecording()) s.stopForegroundNotification();
            } else {
                TouchMacroService s = (TouchMacroService) service;
                s.overlayPanel.setVisibility(View.GONE);
                if (s.canStartRecording()) s.stopForegroundNotification();
            }
        }
    }
}
