/*
 * Parses "x|y" text into two ints; null, missing or non-numeric parts become 0, so "7|abc" gives 7
 * and 0.
 */
package macro;

/**
 * A point stored as "x|y"; missing or unreadable parts are 0.
 */
public class Coordinate {
    public int x;
    public int y;

    public Coordinate(String text) {
        String[] parts = text == null ? new String[0] : text.split("\\|");
        x = part(parts, 0);
        y = part(parts, 1);
    }

    private static int part(String[] parts, int index) {
        try {
            // Parts are trimmed, so " 12 | 30 " reads as 12 and 30.
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
