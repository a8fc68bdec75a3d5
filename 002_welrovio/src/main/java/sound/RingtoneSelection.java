package sound;

import android.net.Uri;

/**
 * A chosen sound, kept as text: its uri, a line break, its title.
 */
public class RingtoneSelection {
    public String title;
    public Uri uri;

    public RingtoneSelection() {
    }

    /** Reads encode()'s text; null or empty text gives no sound. */
    public RingtoneSelection(String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        String[] parts = encoded.split("\n", 2);
        uri = parts[0].isEmpty() ? null : Uri.parse(parts[0]);
        title = parts.length > 1 ? parts[1] : null;
    }

    public String encode() {
        return (uri == null ? "" : uri.toString()) + "\n" + (title == null ? "" : title);
    }
}
