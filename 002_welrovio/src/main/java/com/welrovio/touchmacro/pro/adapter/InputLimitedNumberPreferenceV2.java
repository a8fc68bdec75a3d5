/*
 * Edits a number through a dialog that checks each typed value against an optional range and
 * colors the text red when it falls outside. The text watcher and the OK handler share the
 * isInvalid flag, so OK stores the text only if the last check passed. The summary shows the
 * stored value followed by the XML summary, which acts as a unit.
 */
package com.welrovio.touchmacro.pro.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.RequiresApi;
import androidx.preference.EditTextPreference;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.welrovio.touchmacro.pro.R;

import java.util.Objects;

@SuppressWarnings("UnusedParameters")
public class InputLimitedNumberPreferenceV2 extends EditTextPreference {

    /**
     * Null unless set by a setter; in that case onClick leaves the layout's own hint or helper
     * text.
     */
    String helperText;
    String hint;
    int inputType;

    /**
     * Bounds apply only after setRange, which sets both; without it any parsable number passes.
     */
    boolean hasMinValue = false;
    boolean hasMaxValue = false;
    double minValue;
    double maxValue;

    CharSequence defaultSummary;

    /**
     * Set by the text watcher on each change and read by saveValue, so it always reflects the text
     * at the moment OK is pressed.
     */
    boolean isInvalid = false;

    public InputLimitedNumberPreferenceV2(Context context) {
        super(context);

        // Digits and a decimal point only; without a sign flag a negative number cannot be typed
        // unless setInputType supplies another type.
        inputType = EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL;
    }

    public InputLimitedNumberPreferenceV2(Context context, AttributeSet attrs) {
        super(context, attrs);

        inputType = EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL;
    }

    public InputLimitedNumberPreferenceV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inputType = EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public InputLimitedNumberPreferenceV2(Context context, AttributeSet attrs, int defStyleAttr,
                                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        inputType = EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL;
    }

    private void saveValue(TextInputEditText edtNumber, DialogInterface dialog, int which) {
        String newValue = Objects.requireNonNull(edtNumber.getText()).toString();

        // Invalid input, out of range or not a number, is dropped silently and the old value kept.
        if (isInvalid) return;

        setText(newValue);
    }

    @Override
    public CharSequence getSummary() {
        getText();

        // Cached on first use; if the XML gives no summary it stays null and the summary is the
        // bare value.
        if (defaultSummary == null) defaultSummary = super.getSummary();

        // For example value "30" with summary "ms" gives "30 ms"; a missing part is left out.
        String value = getText() == null ? "" : getText();
        return defaultSummary == null ? value : value + " " + defaultSummary;
    }

    @Override
    protected void onClick() {

        @SuppressLint("InflateParams") final View view = View.inflate(getContext(), R.layout.pref_input_limit_dialog, null);

        TextInputEditText edtNumber = view.findViewById(R.id.edtNumber);
        TextInputLayout layoutLimitedNumber = view.findViewById(R.id.layoutLimitedNumber);

        if (hint != null) layoutLimitedNumber.setHint(hint);

        if (helperText != null) layoutLimitedNumber.setHelperText(helperText);

        edtNumber.setInputType(inputType);
        edtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // For example, with range 1 to 100, "150" sets isInvalid and turns red, while
                    // "50" passes and turns black; "" or "." throw and mark invalid without
                    // changing the color.
                    double input = Double.parseDouble(s.toString());


                    // Both bounds are inclusive, so the min and max values themselves pass.
                    isInvalid = (hasMinValue && minValue > input) || (hasMaxValue && maxValue < input);

                    if (isInvalid) {
                        edtNumber.setTextColor(view.getResources().getColor(R.color.red500));
                    } else {
                        edtNumber.setTextColor(view.getResources().getColor(R.color.primary_black_87));
                    }

                } catch (NumberFormatException ignored) {
                    isInvalid = true;
                }
            }
        });

        // Setting the stored text fires afterTextChanged, so isInvalid and the color are
        // recomputed for the current value before the user types.
        edtNumber.setText(getText());

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .setPositiveButton(R.string.confirm_ok,
                        (dialog1, which) -> saveValue(edtNumber, dialog1, which))
                .setNegativeButton(R.string.cancel, null).create();
        // Only the title is set here; the dialog message is not shown.
        dialog.setTitle(getTitle());
        dialog.show();
    }

    public void setHelperText(String helperText) {
        this.helperText = helperText;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /**
     * Both bounds are always set together; for example setRange(10, 5) makes every number invalid.
     */
    public void setRange(double min, double max) {
        hasMinValue = true;
        hasMaxValue = true;

        minValue = min;
        maxValue = max;
    }
}
