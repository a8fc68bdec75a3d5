/*
 * Builds a preference screen on its own preference file, which is wiped each time the screen is
 * created so every session starts from the XML defaults. It then fills the goto and counter-target
 * lists from the fragment arguments and sets input limits on the repeat and duration fields.
 * fillResultIntent runs after onCreatePreferences: it reads each key of KEYS still on the screen,
 * copies the text into the intent, and counts the values that valid rejects. The image-check
 * category can remove itself, and the intent records whether it is still there.
 */
package m2;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.welrovio.touchmacro.pro.R;
import com.welrovio.touchmacro.pro.editor.CustomEditTextPreference;
import com.welrovio.touchmacro.pro.editor.InputLimitedNumberPreferenceV2;
import com.welrovio.touchmacro.pro.editor.PreferenceCategoryRemove;

import java.math.BigDecimal;

/**
 * The editing preferences of the selected macro items. Every session starts from the defaults;
 * the values go back through fillResultIntent, under their keys.
 */
public class TouchEditSelectedFragment extends PreferenceFragmentCompat {
    static final String PREFS = "touch_edit_selected";
    /**
     * These are the intent extra keys, in the order they are checked; a key not on the screen is
     * simply not put.
     */
    static final String[] KEYS = {"coordinate", "duration", "delay_range", "repeat", "threshold", "timeout",
            "counter", "counter_target", "goto", "sound"};

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName(PREFS);
        // commit clears the file synchronously before the XML is inflated, so no value from an
        // earlier session is found and each preference takes its XML default.
        getPreferenceManager().getSharedPreferences().edit().clear().commit();
        setPreferencesFromResource(R.xml.touch_edit_selected, rootKey);
        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments.
        Bundle args = requireArguments();
        ListPreference target = findPreference("goto");
        // Entries are the names shown; entry values are what getValue returns and fillResultIntent
        // passes on.
        target.setEntries(args.getCharSequenceArray("goto_names"));
        target.setEntryValues(args.getCharSequenceArray("goto_values"));
        ListPreference counter = findPreference("counter_target");
        counter.setEntries(args.getCharSequenceArray("counter_names"));
        counter.setEntryValues(args.getCharSequenceArray("counter_values"));
        CustomEditTextPreference repeat = findPreference("repeat");
        repeat.setInputType(InputType.TYPE_CLASS_NUMBER);
        repeat.setRange(1, 9999);
        repeat.setSuffix(getString(R.string.times));
        InputLimitedNumberPreferenceV2 duration = findPreference("duration");
        duration.setRange(1, 60000);
        PreferenceCategoryRemove imageCheck = findPreference("image_check");
        // After removal, findPreference("image_check") returns null, so fillResultIntent puts
        // false for it.
        imageCheck.setOnRemoveListener(key -> getPreferenceScreen().removePreference(imageCheck));
    }

    /** Puts every value shown into the intent, and whether the image check stays; returns the number of invalid values. */
    public int fillResultIntent(Intent intent) {
        int errors = 0;
        for (String key : KEYS) {
            Preference preference = findPreference(key);
            if (preference == null) continue;
            // Any preference that is not a ListPreference is cast to EditTextPreference.
            String value = preference instanceof ListPreference ? ((ListPreference) preference).getValue()
                    : ((EditTextPreference) preference).getText();
            intent.putExtra(key, value);
            // An invalid value is still put in the intent; the caller only gets the count.
            if (!valid(key, value)) errors++;
        }
        intent.putExtra("image_check", findPreference("image_check") != null);
        return errors;
    }

    /**
     * Examples: delay_range "1.5~3" passes, "5~2" fails, and "" passes. threshold "" counts as 0
     * and passes, while "95" fails. counter "0" or "" fails. Every other key passes.
     */
    static boolean valid(String key, String value) {
        try {
            switch (key) {
                case "delay_range":
                    String[] range = value.split("~");
                    return value.isEmpty() || new BigDecimal(range[0]).compareTo(new BigDecimal(range[1])) <= 0;
                case "threshold":
                    float score = value.isEmpty() ? 0 : Float.parseFloat(value);
                    return score >= 0 && score <= 90;
                case "counter":
                    int count = Integer.parseInt(value);
                    return count >= 1 && count <= 1000000;
                default:
                    return true;
            }
        } catch (RuntimeException e) {
            return false;
        }
    }
}
