/*
 * Edits a duration in seconds through a custom dialog with one text field. The summary shows an
 * infinity label for an empty or zero value and otherwise the value followed by the seconds word.
 * The OK handler stores only empty or numeric text, which keeps the summary's parseFloat from
 * failing on this dialog's input.
 */
package com.welrovio.touchmacro.pro.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.preference.EditTextPreference;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.welrovio.touchmacro.pro.R;

/**
 * The suppression covers the unused dialog and which arguments of saveDuration.
 */
@SuppressWarnings("UnusedParameters")
public class CustomSearchDurationPreference extends EditTextPreference {

    public CustomSearchDurationPreference(Context context) {
        super(context);
    }

    public CustomSearchDurationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomSearchDurationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomSearchDurationPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    private void saveDuration(TextInputEditText edtNumber, DialogInterface dialog,
                              int which) {
        String duration = edtNumber.getText().toString();

        // The text is stored as typed when it is empty or a number; other text, such as a lone
        // sign or dot, is dropped and the old value kept.
        try {
            if (!duration.isEmpty()) Float.parseFloat(duration);
            setText(duration);
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * For example null, "" or "0.0" give the infinity label, while "2.5" gives "2.5" followed by
     * the seconds text.
     */
    @Override
    public CharSequence getSummary() {
        String value = getText();

        // The empty check runs first so parseFloat is never given an empty string.
        if (value == null || (value.length() == 0) || Float.parseFloat(value) == 0)
            return getContext().getString(R.string.config_infinity);

        return getText() + " " + getContext().getText(R.string.time_seconds);
    }

    @Override
    protected void onClick() {

        @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.pref_input_search_duration, null);

        TextInputEditText edtNumber = view.findViewById(R.id.edtNumber);
        TextInputLayout layoutLimitedNumber = view.findViewById(R.id.layoutLimitedNumber);

        // The field starts with the stored text exactly as it was saved.
        edtNumber.setText(getText());

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .setPositiveButton(com.welrovio.touchmacro.pro.R.string.confirm_ok,
                        (dialog1, which) -> saveDuration(edtNumber, dialog1, which))
                .setNegativeButton(com.welrovio.touchmacro.pro.R.string.cancel, null).create();

        // The custom header shows both the preference title and its dialog message.
        @SuppressLint("InflateParams") View customTitle = View.inflate(getContext(),
                R.layout.custom_dialog_title, null);
        TextView tvTitle = customTitle.findViewById(R.id.tvTitle);
        TextView tvMessage = customTitle.findViewById(R.id.tvMessage);
        tvTitle.setText(getTitle());
        tvMessage.setText(getDialogMessage());
        dialog.setCustomTitle(customTitle);

        dialog.show();
    }

}
