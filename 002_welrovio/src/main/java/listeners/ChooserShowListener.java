/*
 * Show listener built for one app entry and the chooser's list of choices. Each time the dialog
 * appears, it passes the activity, that entry, the list and the dialog to the static
 * forwardPreselect.
 */
package listeners;

import android.content.DialogInterface;

import com.welrovio.touchmacro.pro.AutoOpenSettingActivity;

import java.util.ArrayList;

import adapters.AppListAdapter;

/**
 * Checks the stored choice when the macro chooser shows.
 */
public final class ChooserShowListener implements DialogInterface.OnShowListener {
    private final AutoOpenSettingActivity activity;
    private final AppListAdapter.AppEntry entry;
    private final ArrayList choices;

    public ChooserShowListener(AutoOpenSettingActivity activity, AppListAdapter.AppEntry entry, ArrayList choices) {
        this.activity = activity;
        this.entry = entry;
        this.choices = choices;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AutoOpenSettingActivity.forwardPreselect(activity, entry, choices, dialog);
    }
}
