/*
 * Text-field filter that judges each edit by the whole text it would leave behind, and keeps the
 * edit only when that text is empty or a whole number from min to max inclusive.
 */
package filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts a whole number only when it lies between the bounds; an empty field is allowed.
 */
public class MinMaxInputFilter implements InputFilter {
    private final long min;
    private final long max;

    public MinMaxInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Splices the typed text into the current text, so typing 5 at the end of "10" is checked
        // as "105".
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) return null;
        try {
            long value = Long.parseLong(result);
            // null keeps the edit and "" drops it, so with bounds 1 and 100 the "105" is dropped.
            // Text that is not a number, such as a lone minus sign, is dropped as well.
            return value >= min && value <= max ? null : "";
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
