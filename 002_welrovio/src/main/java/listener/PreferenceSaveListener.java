/*
 * Dialog button listener that keeps the preference being edited and the text field with the typed
 * value. It hands both to the static CustomSearchDurationPreference.onPositiveClick, together with
 * the dialog and the pressed button's index.
 */
package listener;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputEditText;
import com.welrovio.touchmacro.pro.editor.CustomSearchDurationPreference;

/**
 * Forwards the dialog's save to CustomSearchDurationPreference.onPositiveClick.
 */
public final class PreferenceSaveListener implements DialogInterface.OnClickListener {
    private final CustomSearchDurationPreference preference;
    private final TextInputEditText input;

    public PreferenceSaveListener(CustomSearchDurationPreference preference, TextInputEditText input) {
        this.preference = preference;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CustomSearchDurationPreference.onPositiveClick(preference, input, dialog, which);
    }
}
