/*
 * Dialog button listener built for one app entry and the chooser's list of choices. On click it
 * passes the activity, that entry, the same list, the dialog and the button index to the static
 * forwardApplySelection.
 */
package listeners;

import android.content.DialogInterface;

import com.welrovio.touchmacro.pro.AutoOpenSettingActivity;

import java.util.ArrayList;

import adapters.AppListAdapter;

/**
 * OK of the macro chooser: stores the choice for the app.
 */
public final class ApplySelectionListener implements DialogInterface.OnClickListener {
    private final AutoOpenSettingActivity activity;
    private final AppListAdapter.AppEntry entry;
    private final ArrayList choices;

    public ApplySelectionListener(AutoOpenSettingActivity activity, AppListAdapter.AppEntry entry, ArrayList choices) {
        this.activity = activity;
        this.entry = entry;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AutoOpenSettingActivity.forwardApplySelection(activity, entry, choices, dialog, which);
    }
}
