/*
 * Handles a dialog button without a service: kind 8 opens the app's store page and then closes the
 * dialog, and any other kind only closes it.
 */
package actions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Buttons that need no service: 8 opens the app's store page; 5, 6 and 7 close the dialog.
 */
public class DialogAction implements DialogInterface.OnClickListener {
    private final int kind;

    public DialogAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 8) {
            Context context = ((Dialog) dialog).getContext();
            // NEW_TASK lets the start work even when the dialog's context is not an activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        dialog.dismiss();
    }
}
