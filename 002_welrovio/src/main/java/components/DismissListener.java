package components;

import android.content.DialogInterface;

/**
 * Closes the dialog.
 */
public class DismissListener implements DialogInterface.OnClickListener {
    /** kind: the one case the service uses (2). */
    public DismissListener(int kind) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
