/*
 * Gives a list preference a summary where the numeric value 0 means "next" and is shown as a fixed
 * label, whatever the entries hold. Any other value shows its matching entry, or an error label
 * when the value is not in the list.
 */
package com.welrovio.touchmacro.pro.adapter;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.RequiresApi;
import androidx.preference.ListPreference;

import com.welrovio.touchmacro.pro.R;

import java.util.Objects;

/**
 * List preference for a go-to target; the value 0 stands for the next entry.
 */

public final class CustomListPreferenceForGoTo extends ListPreference {

    public CustomListPreferenceForGoTo(Context context) {
        super(context);
    }

    public CustomListPreferenceForGoTo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListPreferenceForGoTo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomListPreferenceForGoTo(Context context, AttributeSet attrs, int defStyleAttr,
                                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Checks run in order: null, then 0, then list lookup. For example "0" gives the next label
     * even if "0" is not an entry value, "7" absent from the list gives the error text, and a
     * non-integer value throws NumberFormatException.
     */
    @Override
    public CharSequence getSummary() {
        String value = getValue();    // Retrieve entry value

        // Throws NullPointerException when no value has been set, for example when no default is
        // given.
        Objects.requireNonNull(value, "value");
        if (Integer.parseInt(value) == 0) {
            String string = getContext().getString(R.string.config_value_next);
            Objects.requireNonNull(string, "context.getString(R.string.config_value_next)");
            return string;
        }

        if (this.findIndexOfValue(getValue()) == -1) {   // Entry value not in the list
            String string = getContext().getString(R.string.error_msg);
            Objects.requireNonNull(string, "context.getString(R.string.error_msg)");
            return string;
        }

        CharSequence entry = this.getEntry();    // Retrieve entry of given value
        Objects.requireNonNull(entry, "entry");
        return entry;
    }
}
