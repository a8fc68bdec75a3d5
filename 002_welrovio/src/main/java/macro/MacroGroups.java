package macro;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * Rules of the groups a macro item belongs to, and how item numbers are shown.
 */
public final class MacroGroups {
    private MacroGroups() {
    }

    /** Items nested in another item's group (any group but the main list, 0) take fewer kinds. */
    public static boolean isLimitedGroup(int macroGroup) {
        return macroGroup > 0;
    }

    /** A number with digit grouping, e.g. "1234567" as "1,234,567"; other text as it is. */
    public static CharSequence formatNumber(String text) {
        try {
            return NumberFormat.getInstance().format(new BigDecimal(text.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return text;
        }
    }
}
