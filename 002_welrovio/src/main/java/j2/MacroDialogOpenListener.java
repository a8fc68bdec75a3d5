/*
 * Click listener tied to one AlarmAddActivity, handing that activity and the clicked view to the
 * static forwardShowMacroDialog, where the handling lives.
 */
package j2;

import android.view.View;

import com.welrovio.touchmacro.pro.AlarmAddActivity;

/**
 * Forwards the click to AlarmAddActivity.forwardShowMacroDialog.
 */
public final class MacroDialogOpenListener implements View.OnClickListener {
    private final AlarmAddActivity activity;

    public MacroDialogOpenListener(AlarmAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AlarmAddActivity.forwardShowMacroDialog(activity, view);
    }
}
