/*
 * Edits an InputLimitedNumberPreference in a decimal text field and writes the text back only when
 * it parses as a number at or above the minimum given to newInstance. The key and the minimum
 * travel in the fragment arguments, so the dialog can be rebuilt from them alone.
 */
package com.welrovio.touchmacro.pro.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * The dialog of an InputLimitedNumberPreference: a number not below the given minimum is stored.
 */
public class InputLimitedNumberDialog extends PreferenceDialogFragmentCompat {
    private static final String ARG_MIN = "min";
    EditText input;

    public static InputLimitedNumberDialog newInstance(InputLimitedNumberPreference preference, float minValue) {
        InputLimitedNumberDialog dialog = new InputLimitedNumberDialog();
        Bundle args = new Bundle(2);
        // The base dialog finds its preference again through this key.
        args.putString(ARG_KEY, preference.getKey());
        args.putFloat(ARG_MIN, minValue);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(((InputLimitedNumberPreference) getPreference()).getText());
        return input;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        String text = input.getText().toString();
        if (!positiveResult || text.isEmpty()) return;
        try {
            // With a minimum of 0.5, "0.4" is dropped and "0.5" is kept; text that does not parse,
            // such as ".", is dropped by the catch below, all without any message to the user.
            if (Float.parseFloat(text) < requireArguments().getFloat(ARG_MIN)) return;
        } catch (NumberFormatException e) {
            return;
        }
        InputLimitedNumberPreference preference = (InputLimitedNumberPreference) getPreference();
        if (preference.callChangeListener(text)) preference.setText(text);
    }
}
