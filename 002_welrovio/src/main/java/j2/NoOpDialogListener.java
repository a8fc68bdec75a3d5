package j2;

import android.content.DialogInterface;

import com.welrovio.touchmacro.pro.AlarmSettingActivity;

/**
 * Forwards the OK of the "not available" message to AlarmSettingActivity.forwardNoOpDialogClick.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlarmSettingActivity.forwardNoOpDialogClick(dialog, which);
    }
}
