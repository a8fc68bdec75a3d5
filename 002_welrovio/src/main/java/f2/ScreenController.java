/*
 * Keeps the current macro's file name in memory, read from the default shared preferences under
 * KEY when the object is built. setMacroName changes only the in-memory copy, and storage sees the
 * change only once save is called.
 */
package f2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The current macro: one stored file name, also the value of the "pref_macro_file" setting.
 */
public class ScreenController {
    public static final String KEY = "pref_macro_file";

    private final SharedPreferences preferences;
    private String macroName;

    public ScreenController(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A key that was never written reads as the empty string.
        macroName = preferences.getString(KEY, "");
    }

    public String getMacroName() {
        return macroName;
    }

    public void setMacroName(String macroName) {
        this.macroName = macroName;
    }

    public void save() {
        // apply updates the shared preferences at once and writes to disk in the background,
        // reporting no failure.
        preferences.edit().putString(KEY, macroName).apply();
    }
}
