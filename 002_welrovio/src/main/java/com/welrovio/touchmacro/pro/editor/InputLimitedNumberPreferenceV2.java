/*
 * Edits a decimal preference in a dialog whose inclusive bounds, hint, helper text and input type
 * are set through setters. The dialog's text watcher recomputes the shared invalidInput flag on
 * every edit and colours the field. persistText checks that flag on save and stores the text only
 * when it is false. Because the flag lives on the preference, onClick attaches the watcher before
 * prefilling the field, so the flag reflects the current text. getSummary appends a cached base
 * summary to the stored text.
 */
package com.welrovio.touchmacro.pro.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.EditTextPreference;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.welrovio.touchmacro.pro.R;

import java.util.Objects;

import listener.LimitedNumberSaveListener;

public class InputLimitedNumberPreferenceV2 extends EditTextPreference {
    /**
     * Both flags are set only by setRange; while they are false, any number that parses counts as
     * valid.
     */
    boolean hasMinValue = false;
    boolean hasMaxValue = false;

    double minValue;
    double maxValue;
    CharSequence summaryText;

    String helperText;
    String hint;

    /**
     * The default allows decimals; setInputType replaces it for dialogs opened later.
     */
    int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    /**
     * Written by the watcher and read by persistText when the user saves.
     */
    boolean invalidInput = false;

    public InputLimitedNumberPreferenceV2(Context context) {
        super(context);
    }

    public InputLimitedNumberPreferenceV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputLimitedNumberPreferenceV2(Context context, AttributeSet attrs,
                                          int defStyle) {
        super(context, attrs, defStyle);
    }

    public InputLimitedNumberPreferenceV2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void persistText(final TextInputEditText text, final DialogInterface dialog, final int which) {
        String result = Objects.requireNonNull(text.getText()).toString();
        // With range 1..10, typing "12" sets the flag, and saving keeps the old value.
        if (!invalidInput) {
            setText(result);
        }
    }

    public static void onPositiveClick(InputLimitedNumberPreferenceV2 inputLimitedNumberPreferenceV2, TextInputEditText textInputEditText, DialogInterface dialog, int which) {
        inputLimitedNumberPreferenceV2.persistText(textInputEditText, dialog, which);
    }

    @Override
    public CharSequence getSummary() {
        String stringValue = getText();

        // The base summary is captured once and reused. A base summary of "ms" gives "250 ms" for
        // a stored "250", and changes to the base summary after the first call do not show.
        if (summaryText == null) {
            summaryText = super.getSummary();
        }

        return stringValue + " " + summaryText;
    }

    @Override
    protected void onClick() {
        final View view = View.inflate(getContext(), R.layout.input_execution_counter, null);
        final TextInputEditText editText = view.findViewById(R.id.input);
        final TextInputLayout textInputLayout = view.findViewById(R.id.input_textinputlayout);

        // Hint and helper text are applied only when set; otherwise the layout's own values stay.
        if (hint != null) {
            textInputLayout.setHint(hint);
        }

        if (helperText != null) {
            textInputLayout.setHelperText(helperText);
        }


        editText.setInputType(inputType);
        // Attached before the setText below so that prefilling the stored value runs the check and
        // replaces any invalidInput value left from an earlier dialog.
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
                    // Example with setRange(1, 10): "0.5" and "10.5" are invalid and shown in red,
                    // while "1" and "10" are valid because both bounds are inclusive.
                    double value = Double.parseDouble(s.toString());
                    invalidInput = (hasMinValue && minValue > value);
                    invalidInput |= (hasMaxValue && maxValue < value);
                    if (invalidInput) {
                        editText.setTextColor(view.getResources().getColor(R.color.error_color));
                    } else {
                        editText.setTextColor(view.getResources().getColor(R.color.secondary_text_inverted));
                    }
                } catch (NumberFormatException ignored) {
                    // Empty text, "." and "-" count as invalid, so saving them keeps the previous
                    // value.
                    invalidInput = true;
                }
            }
        });

        editText.setText(getText());

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .setPositiveButton(R.string.save, new LimitedNumberSaveListener(this, editText))
                .setNegativeButton(R.string.cancel, null)
                .create();

        dialog.setTitle(getTitle());
        dialog.show();
    }

    public void setHelperText(String text) {
        helperText = text;
    }

    public void setHint(String text) {
        hint = text;
    }

    public void setInputType(int type) {
        inputType = type;
    }

    /**
     * Both bounds are always set together. If min exceeds max, every number is invalid: with min
     * 10 and max 1, the value 5 fails the min check and 20 fails the max check.
     */
    public void setRange(double min, double max) {
        hasMinValue = true;
        hasMaxValue = true;
        minValue = min;
        maxValue = max;
    }
}
