package k2;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts a whole number only when it is not below the minimum; an empty field is allowed.
 */
public class RangeInputFilter implements InputFilter {
    private final int min;

    public RangeInputFilter(int min) {
        this.min = min;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) return null;
        try {
            return Long.parseLong(result) >= min ? null : "";
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
