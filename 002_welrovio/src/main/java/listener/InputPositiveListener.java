/*
 * Dialog button listener that keeps the preference being edited and the text field with the typed
 * value. It hands both to the static InputExecutionCounterPreference.onPositiveClick, together
 * with the dialog and the pressed button's index.
 */
package listener;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputEditText;
import com.welrovio.touchmacro.pro.editor.InputExecutionCounterPreference;

/**
 * Forwards the dialog's save to InputExecutionCounterPreference.onPositiveClick.
 */
public final class InputPositiveListener implements DialogInterface.OnClickListener {
    private final InputExecutionCounterPreference preference;
    private final TextInputEditText input;

    public InputPositiveListener(InputExecutionCounterPreference preference, TextInputEditText input) {
        this.preference = preference;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputExecutionCounterPreference.onPositiveClick(preference, input, dialog, which);
    }
}
