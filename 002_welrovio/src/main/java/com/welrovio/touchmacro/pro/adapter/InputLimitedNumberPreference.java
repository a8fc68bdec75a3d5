/*
 * Holds its value as a string in text, loads it from storage or from the XML default, and shows
 * that string unchanged as the summary.
 */
package com.welrovio.touchmacro.pro.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * A number preference, stored as text, entered in an InputLimitedNumberDialog.
 */
public class InputLimitedNumberPreference extends DialogPreference {
    String text;

    public InputLimitedNumberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // Saves the text, then notifyChanged makes the list redraw the new summary.
        persistString(text);
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        return text;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // With nothing stored, the XML default string is used, which is null when the XML gives
        // none.
        text = getPersistedString((String) defaultValue);
    }
}
