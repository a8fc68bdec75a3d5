/*
 * Dialog button listener tied to one AutoOpenSettingActivity, passing that activity, the dialog
 * and the pressed button's index to the static forwardDismissAndExit.
 */
package listeners;

import android.content.DialogInterface;

import com.welrovio.touchmacro.pro.AutoOpenSettingActivity;

/**
 * "Yes" to saving and leaving: the screen closes.
 */
public final class ExitConfirmListener implements DialogInterface.OnClickListener {
    private final AutoOpenSettingActivity activity;

    public ExitConfirmListener(AutoOpenSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AutoOpenSettingActivity.forwardDismissAndExit(activity, dialog, which);
    }
}
