package actions;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.welrovio.touchmacro.pro.MyAccessibilityService;
import com.welrovio.touchmacro.pro.R;

import f2.ScreenController;

/**
 * OK of the new-macro dialog: the name typed becomes the current macro, then recording starts.
 */
public class ActionListener implements DialogInterface.OnClickListener {
    private final MyAccessibilityService service;
    private final View dialogView;

    /** kind: the one case the service uses (9). */
    public ActionListener(MyAccessibilityService service, int kind, View dialogView) {
        this.service = service;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = ((EditText) dialogView.findViewById(R.id.macro_name_input)).getText().toString().trim();
        if (!name.isEmpty()) {
            service.pendingName = name.contains(".") ? name : name + ".txt";
            ScreenController current = new ScreenController(service);
            current.setMacroName(service.pendingName);
            current.save();
        }
        service.startRecording();
    }
}
