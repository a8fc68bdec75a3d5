/*
 * Builds the dialog for a NumberPickerDialogPreference in code: a message line above a
 * NumberPicker. onBindDialogView lets the preference set the picker's range, formatter and value.
 * onDialogClosed stores the picked value through W0, but only on the positive button and only when
 * the change listener agrees.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.welrovio.touchmacro.pro.adapter.NumberPickerDialogPreference;

/**
 * The number dialog of a NumberPickerDialogPreference.
 */
public class NumberPickerPreferenceDialog extends PreferenceDialogFragmentCompat {
    NumberPicker picker;

    public static NumberPickerPreferenceDialog newInstance(NumberPickerDialogPreference preference) {
        NumberPickerPreferenceDialog dialog = new NumberPickerPreferenceDialog();
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, preference.getKey());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 24 dp in pixels: at density 2.0 this gives 48 px on the sides and 24 px on top.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);
        TextView message = new TextView(context);
        // With this id, the base class's onBindDialogView can find the view and put the dialog
        // message, set through T0, into it.
        message.setId(android.R.id.message);
        picker = new NumberPicker(context);
        layout.addView(message);
        layout.addView(picker);
        return layout;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        NumberPickerDialogPreference preference = (NumberPickerDialogPreference) getPreference();
        preference.bind(picker);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        NumberPickerDialogPreference preference = (NumberPickerDialogPreference) getPreference();
        // Cancelling stores nothing, and the preference keeps its old value.
        if (positiveResult && preference.callChangeListener(picker.getValue())) {
            preference.W0(picker.getValue());
        }
    }
}
