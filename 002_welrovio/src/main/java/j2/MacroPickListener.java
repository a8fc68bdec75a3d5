/*
 * Dialog list listener that keeps the activity and the file-name array the list was built with.
 * Each tap passes both to forwardSelectMacro, together with the dialog and the index of the tapped
 * entry.
 */
package j2;

import android.content.DialogInterface;

import com.welrovio.touchmacro.pro.AlarmAddActivity;

/**
 * Forwards the macro picked in the list to AlarmAddActivity.forwardSelectMacro.
 */
public final class MacroPickListener implements DialogInterface.OnClickListener {
    private final AlarmAddActivity activity;
    private final String[] files;

    public MacroPickListener(AlarmAddActivity activity, String[] files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlarmAddActivity.forwardSelectMacro(activity, files, dialog, which);
    }
}
