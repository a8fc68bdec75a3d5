/*
 * Dialog button listener that keeps the preference being edited and the text field with the typed
 * value. It hands both to the static InputLimitedNumberPreferenceV2.onPositiveClick, together with
 * the dialog and the pressed button's index.
 */
package listener;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputEditText;
import com.welrovio.touchmacro.pro.editor.InputLimitedNumberPreferenceV2;

/**
 * Forwards the dialog's save to InputLimitedNumberPreferenceV2.onPositiveClick.
 */
public final class LimitedNumberSaveListener implements DialogInterface.OnClickListener {
    private final InputLimitedNumberPreferenceV2 preference;
    private final TextInputEditText input;

    public LimitedNumberSaveListener(InputLimitedNumberPreferenceV2 preference, TextInputEditText input) {
        this.preference = preference;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputLimitedNumberPreferenceV2.onPositiveClick(preference, input, dialog, which);
    }
}
