package k2;

import filter.MinMaxInputFilter;

/**
 * Accepts a whole number only when it is not below the minimum; an empty field is allowed.
 */
public class RangeInputFilter extends MinMaxInputFilter {
    public RangeInputFilter(int min) {
        super(min, Integer.MAX_VALUE);
    }
}
