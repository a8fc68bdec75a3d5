package com.welrovio.touchmacro.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.welrovio.touchmacro.pro.adapter.InputLimitedNumberDialog;
import com.welrovio.touchmacro.pro.adapter.InputLimitedNumberPreference;
import com.welrovio.touchmacro.pro.adapter.NumberPickerDialogPreference;

import dialogs.NumberPickerPreferenceDialog;

import java.util.HashMap;

import macro.Config;
import macro.MacroFile;
import macro.MacroFiles;
import macro.MacroManager;

/**
 * Hosts the control settings screen; the fragment is only added on a fresh start, so a recreated
 * activity reuses the fragment restored by the system instead of stacking a second one.
 */
public class SettingsControlActivity extends AppCompatActivity {

    SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings);

        R().s(true);

        // On recreation savedInstanceState is non-null and settingsFragment stays null here; code
        // in this class must not assume the field is set.
        if (savedInstanceState == null) {
            settingsFragment = new SettingsFragment();
            I().l()
                    .b(R.id.container, settingsFragment)
                    .j();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A {@link PreferenceFragmentCompat} that shows the preferences from
     * res/xml/app_control_settings.xml
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        SharedPreferences preferences;
        android.content.Context context;
        Handler handler;
        HashMap<Integer, String> infinityLabels;
        MacroManager macroManager;

        AlertDialog loadingDialog;

        public SettingsFragment() {
            infinityLabels = new HashMap<>();
        }

        @Override
        public void x0(Context context) {
            super.x0(context);
            this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
            this.context = context;
            this.handler = new Handler();

            macroManager = new MacroManager(context);
            infinityLabels.put(0, d0(R.string.zero_is_infinity));
        }

        @Override
        public void A0(Bundle savedInstanceState) {
            super.A0(savedInstanceState);

            // The current macro's repeat count and file name are written into preferences before
            // the XML is inflated, so the preferences show these values rather than stale ones.
            final MacroFile macro = new MacroFile(macroManager.getCurrentFile());
            int repeatCount = macro.getRepeatCount();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("pref_macro_file", macroManager.getCurrentFile());
            editor.putInt("pref_macro_repeat_count", repeatCount);
            editor.putString("pref_image_size_of_record", Config.imageSizeOfRecord + "");
            // apply() is asynchronous, but the in-memory values are visible at once, which is
            // enough for the inflation that follows.
            editor.apply();

            X1(R.xml.app_control_settings);

            ListPreference pref2 = (ListPreference) k("pref_macro_file");

            String[] macroFiles = MacroFiles.getFileNames();
            // With no macro files a single "empty" entry with value "" is installed and selected,
            // so the list never has zero entries.
            if (macroFiles == null || macroFiles.length == 0) {
                pref2.Y0(new CharSequence[]{d0(R.string.empty)});
                pref2.Z0(new CharSequence[]{""});
                pref2.b1(0);
            } else {
                pref2.Y0(macroFiles);
                pref2.Z0(macroFiles);
            }

            final NumberPickerDialogPreference pref = (NumberPickerDialogPreference) k("pref_macro_repeat_count");
            pref.T0(d0(R.string.zero_is_infinity));
            pref.X0(infinityLabels);
            pref.V0("");
            pref.S0(repeatCount);
            // Zero is the labelled "infinity" value, matching the label put into infinityLabels
            // for 0.
            pref.U0(0, 0);

            updateMacroFileSummary();
        }

        @Override
        public void b(Preference preference) {
            if (preference instanceof NumberPickerDialogPreference) {
                NumberPickerPreferenceDialog dialog =
                        NumberPickerPreferenceDialog.newInstance((NumberPickerDialogPreference) preference);
                // A dialog with this tag already showing means a repeated click; returning avoids
                // opening a second picker.
                if (U().h0(NumberPickerPreferenceDialog.class.getName()) != null) {
                    return;
                }
                String tag = NumberPickerPreferenceDialog.class.getName();
                dialog.S1(this, 0);
                dialog.m2(U(), tag);
            } else if (preference instanceof InputLimitedNumberPreference) {
                InputLimitedNumberDialog dialog =
                        InputLimitedNumberDialog.newInstance((InputLimitedNumberPreference) preference, 0.0F);
                dialog.S1(this, 0);
                dialog.m2(U(), null);
            } else {
                super.b(preference);
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Every change refreshes the file summary, even for unrelated keys.
            updateMacroFileSummary();
            k(key);
            switch (key) {
                case "pref_image_size_of_record":
                    String value = ((ListPreference) k("pref_image_size_of_record")).W0();
                    if (value != null && value.length() > 0) {
                        Config.imageSizeOfRecord = Integer.parseInt(value);
                    }
                    break;
                case "pref_macro_repeat_count":
                    int repeatCount = sharedPreferences.getInt(key, 1);
                    updateRepeatCount(repeatCount);
                    break;
                case "pref_macro_file":
                    String fileName = sharedPreferences.getString(key, "");
                    macroManager.setCurrentFile(fileName);
                    // Switching files reloads that file's own repeat count and pushes it into the
                    // picker, so the picker never shows the previous file's count.
                    int count = new MacroFile(macroManager.getCurrentFile()).getRepeatCount();
                    NumberPickerDialogPreference pref2 = (NumberPickerDialogPreference) k("pref_macro_repeat_count");
                    pref2.W0(count);
                    break;
            }
        }

        /**
         * Writes a new repeat count into the current macro file. Returns without effect when the
         * file is missing or already has that count, so echo changes do not rewrite the file.
         */
        void updateRepeatCount(final int newCount) {
            final MacroFile macro = new MacroFile(macroManager.getCurrentFile(), false);
            if (!macro.exists()) {
                return;
            }
            if (macro.getRepeatCount() == newCount) {
                return;
            }

            macro.load();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.s(R.string.wait_title);
            builder.i(R.string.loading);
            builder.d(false);
            // only show the waiting dialog for large macro files
            if (macro.fileSize > 20 * 1024) {
                loadingDialog = builder.v();
            }
            // Saving runs off the main thread; dismissal is posted back through handler because
            // dialogs must be touched on the main thread.
            new Thread(() -> {
                if (context == null) {
                    return;
                }
                macro.setRepeatCount(newCount);
                macro.save();

                handler.post(this::dismissLoadingDialog);

            }).start();
        }

        private void dismissLoadingDialog() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        //pseudo-summary
        void updateMacroFileSummary() {
            String[] keys = {"pref_macro_file"};

            for (int i = 0; i < keys.length; i++) {
                Preference pref = k(keys[i]);
                if (pref instanceof ListPreference) {
                    ListPreference listPref = (ListPreference) pref;
                    int index = listPref.S0(listPref.W0());
                    if (index < 0) {
                        pref.B0(d0(R.string.error));
                    } else {
                        pref.B0(listPref.T0()[index]);
                    }
                }
            }
        }

        @Override
        public void V0() {
            super.V0();
            if (preferences != null) {
                preferences.registerOnSharedPreferenceChangeListener(this);//OnChange
            }
        }

        @Override
        public void f2(Bundle savedInstanceState, String rootKey) {

        }

        @Override
        public void Q0() {

            super.Q0();

            // Listener is unregistered in the same pause step that saves Config, so no change
            // callbacks arrive while the screen is not active.
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            if (Build.VERSION.SDK_INT >= 23) {
                Config.save(F());
            } else {
                Config.save(context);
            }
        }

    }

}
