/*
 * Edits a whole-number execution count preference in a dialog that keeps the entry within
 * minValue..maxValue. The dialog shows the range as its hint and is prefilled with the stored
 * text. A text watcher replaces any out-of-range number with minValue in the error colour. On
 * save, persistText stores the text only when it parses as an int, and getSummary shows the stored
 * value as a lower bound on N.
 */
package com.welrovio.touchmacro.pro.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.welrovio.touchmacro.pro.R;

import java.util.Locale;

import listener.InputPositiveListener;

public class InputExecutionCounterPreference extends EditTextPreference {
    Context context;

    /**
     * Filled in the two-argument constructor from the default shared preferences under this
     * preference's key, falling back to minValue as text.
     */
    public String value = "1.0";
    int inputType = InputType.TYPE_CLASS_NUMBER;
    /**
     * Inclusive bounds checked by the watcher; the hint is also rebuilt from them on each click.
     */
    public int minValue = 1;
    public int maxValue = 1000000;
    public String helperText = null;

    private String counterLabel = null;

    public InputExecutionCounterPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setDialogLayoutResource(R.layout.input_execution_counter);
        // getKey() is read after super has applied the XML attributes; with no stored string and
        // the default minValue, value becomes "1".
        value = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getKey(), "" + minValue);
    }

    public InputExecutionCounterPreference(Context context, AttributeSet attrs,
                                           int defStyle) {
        super(context, attrs, defStyle);
    }

    private void persistText(final TextInputEditText text, final DialogInterface dialog, final int which) {
        String result = text.getText().toString();
        // Empty or non-numeric text is not saved.
        try {
            // Numbers outside the int range also throw here, for example "99999999999", so they
            // are not saved either; the raw text, not the parsed int, is stored.
            Integer.parseInt(result);
            setText(result);
        } catch (NumberFormatException ignored) {
        }
    }

    public static void onPositiveClick(InputExecutionCounterPreference inputExecutionCounterPreference, TextInputEditText textInputEditText, DialogInterface dialog, int which) {
        inputExecutionCounterPreference.persistText(textInputEditText, dialog, which);
    }

    @Override
    public CharSequence getSummary() {
        // A stored "50" is shown as "N ≥ 50".
        return "N" + " \u2265 " + getText();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }

    @Override
    protected void onClick() {
        final View view = View.inflate(getContext(), R.layout.input_execution_counter, null);
        final TextInputEditText editText = view.findViewById(R.id.input);
        final TextInputLayout textInputLayout = view.findViewById(R.id.input_textinputlayout);

        // Horizontal padding only, taken from the shared preference dialog card dimension.
        int textInputLayoutPadding = getContext().getResources().getDimensionPixelSize(R.dimen.preference_dialog_card_padding);
        textInputLayout.setPadding(textInputLayoutPadding, 0, textInputLayoutPadding, 0);

        // With the default bounds the hint reads "1~1000000".
        String minMaxRange = minValue + "~" + maxValue;
        textInputLayout.setHint(minMaxRange);
        textInputLayout.setHelperText("");
        // 7 is the digit count of the default maxValue 1000000 and is used for the layout's
        // character counter.
        textInputLayout.setCounterMaxLength(7);

        editText.setText(getText());
        // TYPE_CLASS_NUMBER limits the keyboard to digits, so a minus sign or a decimal point
        // cannot be typed.
        editText.setInputType(inputType);

        // The positive listener is given this preference and the field; cancel just closes the
        // dialog.
        final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.AlertDialog_Smaller)
                .setView(view)
                .setPositiveButton(R.string.save, new InputPositiveListener(this, editText))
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
                    // Empty or non-numeric text throws and is ignored, so it keeps its current
                    // colour; saving drops it.
                    int value = Integer.parseInt(s.toString());
                    // Example with the defaults: "0" and "1000001" are both replaced by "1" and
                    // coloured as errors. The replacement re-enters this watcher, where "1" is in
                    // range and gets the primary colour; this outer pass then sets the error
                    // colour, which stays.
                    if (minValue <= value && value <= maxValue) {
                        editText.setTextColor(view.getResources().getColor(R.color.primary_color, null));
                    } else {
                        editText.setText(String.format(Locale.getDefault(), "%d", minValue));
                        editText.setTextColor(view.getResources().getColor(R.color.error_color, null));
                    }
                } catch (NumberFormatException ignored) {

                }
            }
        });

        dialog.setTitle(getTitle());
        dialog.show();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default as a string, matching the text form that setText stores.
        return a.getString(index);
    }
}
