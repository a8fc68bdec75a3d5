/*
 * Shows the macro control settings screen, where the activity only hosts a preference fragment and
 * maps the Up button to Back. Before it inflates the preference XML, the fragment copies the
 * selected macro name, that macro's repeat count and the record image size into the default shared
 * preferences, so the widgets open on live values. While resumed, it listens for changes and
 * pushes each one back: the image size into AppSettings, a new repeat count into the macro file on
 * a worker thread, and a new macro file into ScreenController. On pause it stops listening and
 * saves AppSettings.
 */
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

import f2.AppSettings;
import f2.BackupFiles;
import f2.ScreenController;
import macro.MacroFile;

public class SettingsControlActivity extends AppCompatActivity {

    /**
     * Set only when onCreate adds a new fragment; after a recreation with saved state it stays
     * null, because the fragment manager restores its own instance.
     */
    SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Adding only on a fresh start keeps a restored fragment from being joined by a second
        // copy in the same container.
        if (savedInstanceState == null) {
            settingsFragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, settingsFragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is handled exactly like Back, so the activity finishes instead of navigating to a
            // parent screen.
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
        /**
         * Maps picker value 0 to the "zero is infinity" label; it is filled in onAttach because
         * getString needs an attached fragment.
         */
        HashMap<Integer, String> infinityLabels;
        ScreenController macroManager;

        AlertDialog loadingDialog;

        public SettingsFragment() {
            infinityLabels = new HashMap<>();
        }

        /**
         * onAttach runs before onCreate, so preferences, macroManager and the label map are all
         * ready when onCreate reads them.
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
            this.context = context;
            // The Handler is bound to the looper of the thread running onAttach, which is the main
            // thread, so updateRepeatCount's worker can post the dialog dismissal back to it.
            this.handler = new Handler();

            macroManager = new ScreenController(context);
            infinityLabels.put(0, getString(R.string.zero_is_infinity));
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            final MacroFile macro = new MacroFile(macroManager.getMacroName());
            int repeatCount = macro.getRepeatCount();
            // These values are written before addPreferencesFromResource so the inflated
            // preferences pick them up instead of XML defaults; the listener is only registered in
            // onResume, so these writes fire no change callbacks.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("pref_macro_file", macroManager.getMacroName());
            editor.putInt("pref_macro_repeat_count", repeatCount);
            // Stored as a string because ListPreference values are strings;
            // onSharedPreferenceChanged parses it back to an int.
            editor.putString("pref_image_size_of_record", AppSettings.imageSize + "");
            editor.apply();

            addPreferencesFromResource(R.xml.app_control_settings);

            ListPreference pref2 = (ListPreference) findPreference("pref_macro_file");

            String[] macroFiles = BackupFiles.listMacroFiles();
            // With no macro files, one placeholder entry is listed and selected, so
            // updateMacroFileSummary finds index 0 instead of showing the error text.
            if (macroFiles == null || macroFiles.length == 0) {
                pref2.setEntries(new CharSequence[]{getString(R.string.empty)});
                pref2.setEntryValues(new CharSequence[]{""});
                pref2.setValueIndex(0);
            } else {
                // File names serve as both labels and values, so the stored value is the macro
                // name that onSharedPreferenceChanged hands to ScreenController.
                pref2.setEntries(macroFiles);
                pref2.setEntryValues(macroFiles);
            }

            // The XML must declare this key as a NumberPickerDialogPreference, otherwise the cast
            // throws ClassCastException.
            final NumberPickerDialogPreference pref = (NumberPickerDialogPreference) findPreference("pref_macro_repeat_count");
            pref.T0(getString(R.string.zero_is_infinity));
            pref.X0(infinityLabels);
            pref.V0("");
            pref.S0(repeatCount);
            pref.U0(0, 0);

            // Sets the summary once at startup, because the change listener only refreshes it on
            // later edits.
            updateMacroFileSummary();
        }

        /**
         * Routes the two custom preference types to their own dialog fragments; any other type
         * falls back to the base class.
         */
        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            if (preference instanceof NumberPickerDialogPreference) {
                NumberPickerPreferenceDialog dialog =
                        NumberPickerPreferenceDialog.newInstance((NumberPickerDialogPreference) preference);
                // The lookup uses the class name as tag, so while any picker dialog is showing, a
                // new one is dropped and only one exists at a time.
                if (getParentFragmentManager().findFragmentByTag(NumberPickerPreferenceDialog.class.getName()) != null) {
                    return;
                }
                String tag = NumberPickerPreferenceDialog.class.getName();
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), tag);
            } else if (preference instanceof InputLimitedNumberPreference) {
                InputLimitedNumberDialog dialog =
                        InputLimitedNumberDialog.newInstance((InputLimitedNumberPreference) preference, 0.0F);
                dialog.setTargetFragment(this, 0);
                // Shown with no tag, so unlike the picker there is no check against opening this
                // dialog twice.
                dialog.show(getParentFragmentManager(), null);
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }

        /**
         * Runs only between onResume and onPause; the summary is refreshed on every key, then the
         * key picks the action and unlisted keys do nothing else.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            updateMacroFileSummary();
            findPreference(key);
            switch (key) {
                case "pref_image_size_of_record":
                    String value = ((ListPreference) findPreference("pref_image_size_of_record")).getValue();
                    if (value != null && value.length() > 0) {
                        // An empty value leaves AppSettings.imageSize unchanged; the new size is
                        // persisted later by AppSettings.save in onPause.
                        AppSettings.imageSize = Integer.parseInt(value);
                    }
                    break;
                case "pref_macro_repeat_count":
                    int repeatCount = sharedPreferences.getInt(key, 1);
                    updateRepeatCount(repeatCount);
                    break;
                case "pref_macro_file":
                    String fileName = sharedPreferences.getString(key, "");
                    // The new macro name is saved in ScreenController first, so the MacroFile
                    // opened next reads the newly chosen file and its count is handed to the
                    // picker through W0.
                    macroManager.setMacroName(fileName);
                    macroManager.save();
                    int count = new MacroFile(macroManager.getMacroName()).getRepeatCount();
                    NumberPickerDialogPreference pref2 = (NumberPickerDialogPreference) findPreference("pref_macro_repeat_count");
                    pref2.W0(count);
                    break;
            }
        }

        /**
         * Writes a new repeat count into the selected macro file, skipping missing files and
         * unchanged counts. For example, a file with count 3 and a picked 5 is loaded, a wait
         * dialog may appear, and a worker thread sets 5, saves, and posts the dismissal.
         */
        void updateRepeatCount(final int newCount) {
            final MacroFile macro = new MacroFile(macroManager.getMacroName(), false);
            if (!macro.exists()) {
                return;
            }
            if (macro.getRepeatCount() == newCount) {
                return;
            }

            macro.load();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.wait_title);
            builder.setMessage(R.string.loading);
            builder.setCancelable(false);
            // only show the waiting dialog for large macro files
            if (macro.fileSize > 20 * 1024) {
                loadingDialog = builder.show();
            }
            new Thread(() -> {
                if (context == null) {
                    return;
                }
                macro.setRepeatCount(newCount);
                macro.save();

                // Dialogs must be touched on the UI thread, so the dismissal goes through the
                // main-thread handler instead of running on the worker.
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
            // Sets the summary to the label of the selected entry; a stored value missing from the
            // list, such as a name no longer returned by listMacroFiles, shows the error string.
            String[] keys = {"pref_macro_file"};

            for (int i = 0; i < keys.length; i++) {
                Preference pref = findPreference(keys[i]);
                if (pref instanceof ListPreference) {
                    ListPreference listPref = (ListPreference) pref;
                    int index = listPref.findIndexOfValue(listPref.getValue());
                    if (index < 0) {
                        pref.setSummary(getString(R.string.error));
                    } else {
                        pref.setSummary(listPref.getEntries()[index]);
                    }
                }
            }
        }

        /**
         * Registered here and removed in onPause, so changes are handled only while the screen is
         * in the foreground.
         */
        @Override
        public void onResume() {
            super.onResume();
            if (preferences != null) {
                preferences.registerOnSharedPreferenceChangeListener(this);//OnChange
            }
        }

        /**
         * Empty because onCreate loads the XML itself with addPreferencesFromResource, after
         * seeding the stored values.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        }

        @Override
        public void onPause() {

            super.onPause();

            preferences.unregisterOnSharedPreferenceChangeListener(this);
            // On API 23 and later getContext() is used, otherwise the context kept from onAttach;
            // both refer to the attached context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppSettings.save(getContext());
            } else {
                AppSettings.save(context);
            }
        }

    }

}
