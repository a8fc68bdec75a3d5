package listeners;

import android.content.DialogInterface;

import com.welrovio.touchmacro.pro.AutoOpenSettingActivity;

/**
 * "Cancel" to leaving: the dialog closes and the screen stays.
 */
public final class ContinueListener implements DialogInterface.OnClickListener {
    public ContinueListener(AutoOpenSettingActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
