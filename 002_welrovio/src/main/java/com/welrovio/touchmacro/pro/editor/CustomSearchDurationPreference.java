/*
 * Edits a search duration preference as text through a number dialog and summarises it in
 * milliseconds. Clicking the preference opens a one-field dialog prefilled with the stored text. A
 * text watcher raises any value strictly between zero and minValue up to minValue and colours it
 * as an error. On save, persistText stores the text only if it is empty or parses as a float, so
 * getSummary can parse any stored non-empty value. Empty and zero values are both shown with the
 * default-value string.
 */
package com.welrovio.touchmacro.pro.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.EditTextPreference;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.welrovio.touchmacro.pro.R;

import listener.PreferenceSaveListener;

public class CustomSearchDurationPreference extends EditTextPreference {
    /**
     * Lower clamp bound for positive input. Only values above 0 and below it are raised, so 0 and
     * negatives pass unchanged.
     */
    private float minValue = 0.001f;

    public CustomSearchDurationPreference(Context context) {
        super(context);
    }

    public CustomSearchDurationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchDurationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSearchDurationPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Stores the field text when it is empty or a number; the text watcher is the only clamp.
     */
    private void persistText(final TextInputEditText text, final DialogInterface dialog, final int which) {
        // The parse result is discarded and the raw text is stored, so "012.50" is saved as typed
        // rather than normalised.
        String result = text.getText().toString();
        try {
            if (!result.isEmpty()) Float.parseFloat(result);
            setText(result);
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Static entry point that forwards a save click to persistText on the given preference.
     */
    public static void onPositiveClick(CustomSearchDurationPreference customSearchDurationPreference, TextInputEditText textInputEditText, DialogInterface dialog, int which) {
        customSearchDurationPreference.persistText(textInputEditText, dialog, which);
    }

    @Override
    public CharSequence getSummary() {
        String preferenceValue = getText();

        if (preferenceValue == null || preferenceValue.isEmpty()) {
            return getContext().getString(R.string.preference_default_value);
        }

        // Zero counts as unset: "0" and "0.0" both show the default-value string, while "250"
        // shows 250 followed by the ms unit.
        if (Float.parseFloat(preferenceValue) == 0) {
            return getContext().getString(R.string.preference_default_value);
        }
        return getText() + " " + getContext().getText(R.string.unit_ms);
    }

    @Override
    protected void onClick() {
        final View view = View.inflate(getContext(), R.layout.input_number, null);
        final TextInputEditText editText = view.findViewById(R.id.input);
        final TextInputLayout textInputLayout = view.findViewById(R.id.input_textinputlayout);

        // The field is prefilled before the watcher is attached, so the initial value is neither
        // clamped nor coloured.
        editText.setText(getText());

        // The positive listener is given this preference and the field so it can read the text on
        // save; cancel only closes the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .setPositiveButton(R.string.save, new PreferenceSaveListener(this, editText))
                .setNegativeButton(R.string.cancel, null)
                .create();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Example with minValue 0.001: "0.0005" becomes "0.001" in the error colour,
                    // while "0", "-3" and "5" keep the primary colour. The setText call re-enters
                    // this watcher. The clamped text is not below minValue, so the nested pass
                    // sets the primary colour, and this outer pass then sets the error colour,
                    // which stays.
                    if (Float.parseFloat(s.toString()) < minValue && Float.parseFloat(s.toString()) > 0) {
                        editText.setText(String.format("%s", minValue));
                        editText.setTextColor(view.getResources().getColor(R.color.error_color, null));
                    } else {
                        editText.setTextColor(view.getResources().getColor(R.color.primary_color, null));
                    }
                } catch (NumberFormatException ignored) {

                }
            }
        });

        // A non-empty dialog message switches to a custom title view that shows both the title and
        // the message; otherwise only the plain title is set.
        if (getDialogMessage() != null && getDialogMessage().length() > 0) {
            View customTitleView = View.inflate(getContext(), R.layout.dialog_warning_title, null);
            TextView titleTextView = customTitleView.findViewById(R.id.dialog_title);
            TextView messageTextView = customTitleView.findViewById(R.id.dialog_msg);

            titleTextView.setText(getTitle());
            messageTextView.setText(getDialogMessage());

            dialog.setCustomTitle(customTitleView);
        } else {
            dialog.setTitle(getTitle());
        }
        dialog.show();
    }

    /**
     * The watcher reads the field on each change, so a new bound also applies to edits in a dialog
     * that is already open.
     */
    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }
}
