package com.welrovio.touchmacro.pro.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import androidx.preference.DialogPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * An int preference picked in a number dialog; values found in the label map (such as 0 for
 * "infinity") are shown with their label.
 */
public class NumberPickerDialogPreference extends DialogPreference {
    /** The top of the picker when no maximum is given. */
    static final int UNBOUNDED_MAX = 9999;

    int value;
    int minValue;
    int maxValue = UNBOUNDED_MAX;
    String unit = "";
    Map<Integer, String> labels = new HashMap<>();

    public NumberPickerDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The hint shown in the dialog. */
    public void T0(String hint) {
        setDialogMessage(hint);
    }

    public void X0(HashMap<Integer, String> labels) {
        this.labels = labels;
        notifyChanged();
    }

    public void V0(String unit) {
        this.unit = unit;
        notifyChanged();
    }

    /** The value shown, without storing it. */
    public void S0(int value) {
        this.value = value;
        notifyChanged();
    }

    /** The range; a maximum not above the minimum leaves the range open upwards. */
    public void U0(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue > minValue ? maxValue : UNBOUNDED_MAX;
    }

    /** Sets and stores the value. */
    public void W0(int value) {
        this.value = value;
        persistInt(value);
        notifyChanged();
    }

    /** Sets the dialog's picker to this preference's range, labels and value. */
    public void bind(NumberPicker picker) {
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setFormatter(this::format);
        picker.setValue(value);
    }

    String format(int value) {
        String label = labels.get(value);
        return label != null ? label : unit.isEmpty() ? String.valueOf(value) : value + " " + unit;
    }

    @Override
    public CharSequence getSummary() {
        return format(value);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 1);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        value = getPersistedInt(defaultValue == null ? 1 : (Integer) defaultValue);
    }
}
