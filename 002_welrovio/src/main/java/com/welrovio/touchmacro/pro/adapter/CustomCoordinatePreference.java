/*
 * Edits an x,y point that is stored as one "x|y" text preference, using a custom dialog with two
 * number fields. The summary and the dialog both parse the stored text with Coordinate, and the
 * positive button joins the two fields back with '|'. The caller must set the input type, hints
 * and helper texts before the first click, since onClick reads all of them.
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

import java.util.Locale;
import java.util.Objects;

import macro.Coordinate;

/**
 * The suppression covers the unused dialog and which arguments of saveCoordinates, which mirror
 * the click listener's parameters.
 */
@SuppressWarnings("UnusedParameters")
public class CustomCoordinatePreference extends EditTextPreference {

    /**
     * Set only through setHints and setHelperTexts; onClick calls isEmpty on each, so both setters
     * must run before the dialog opens.
     */
    String xHint;
    String yHint;
    String xHelperText;
    String yHelperText;
    /**
     * Stays 0 unless setInputType is called, and onClick applies it to both fields.
     */
    int inputType;

    /**
     * The base summary is read once and used as a format string with two integer placeholders; for
     * example "X: %d, Y: %d" with stored text "120|340" gives "X: 120, Y: 340".
     */
    CharSequence defaultSummary;

    public CustomCoordinatePreference(Context context) {
        super(context);
    }

    public CustomCoordinatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomCoordinatePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomCoordinatePreference(Context context, AttributeSet attrs, int defStyleAttr,
                                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    private void saveCoordinates(TextInputEditText edtCoordinateX, TextInputEditText edtCoordinateY,
                                 DialogInterface dialog, int which) {
        // requireNonNull throws NullPointerException if a field returns null text instead of
        // passing it on.
        String coordinateX = Objects.requireNonNull(edtCoordinateX.getText()).toString();
        String coordinateY = Objects.requireNonNull(edtCoordinateY.getText()).toString();

        // The '|' separator is the format Coordinate reads back in getSummary() and onClick().
        setText(coordinateX + '|' + coordinateY);
    }

    @Override
    public CharSequence getSummary() {

        Coordinate coordinate = new Coordinate(getText());

        if (defaultSummary == null) defaultSummary = super.getSummary();

        return String.format(Locale.getDefault(), defaultSummary.toString(), coordinate.x, coordinate.y);
    }

    @Override
    protected void onClick() {

        Coordinate coordinate = new Coordinate(getText());

        @SuppressLint("InflateParams") View view =
                View.inflate(getContext(), R.layout.pref_coordinate_dialog, null);

        TextInputEditText edtCoordinateX = view.findViewById(R.id.edtCoordinateX);
        TextInputEditText edtCoordinateY = view.findViewById(R.id.edtCoordinateY);

        edtCoordinateX.setInputType(inputType);
        edtCoordinateY.setInputType(inputType);

        TextInputLayout layoutCoordinateX = view.findViewById(R.id.layoutSwipeEndX);
        TextInputLayout layoutCoordinateY = view.findViewById(R.id.layoutSwipeEndY);

        // An empty string leaves the layout's own helper text or hint in place instead of clearing
        // it.
        if (!xHelperText.isEmpty()) layoutCoordinateX.setHelperText(xHelperText);
        if (!yHelperText.isEmpty()) layoutCoordinateY.setHelperText(yHelperText);
        if (!xHint.isEmpty()) layoutCoordinateX.setHint(xHint);
        if (!yHint.isEmpty()) layoutCoordinateY.setHint(yHint);

        // The fields start with the parsed current values, so an unchanged OK writes the same
        // point back.
        edtCoordinateX.setText(Integer.toString(coordinate.x));
        edtCoordinateY.setText(Integer.toString(coordinate.y));

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .setPositiveButton(R.string.confirm_ok,
                        (dialog1, which) -> saveCoordinates(edtCoordinateX, edtCoordinateY, dialog1, which))
                .setNegativeButton(R.string.cancel, null).create();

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

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setHelperTexts(String xHelperText, String yHelperText) {
        this.xHelperText = xHelperText;
        this.yHelperText = yHelperText;
    }

    public void setHints(String xHint, String yHint) {
        this.xHint = xHint;
        this.yHint = yHint;
    }

}
