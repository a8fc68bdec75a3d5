/*
 * Shows a settings panel for the macro overlay with the current macro name, its repeat count and
 * the image size, and lets the user change each through a dialog or toggle image detection. Values
 * live in a map of SettingValue holders, built in onCreate and pushed to the text views by
 * refreshSettingViews after every change. A repeat-count edit is written back to the macro file on
 * a worker thread, with an optional blocking dialog that the main-thread handler closes
 * afterwards. Image settings go to the static AppSettings fields and are saved right away.
 */
package com.welrovio.touchmacro.pro.overlay_view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.welrovio.touchmacro.TouchMacroService;
import com.welrovio.touchmacro.pro.MyAccessibilityService;
import com.welrovio.touchmacro.pro.R;
import com.welrovio.touchmacro.pro.ScreenRecordPermissionActivity;

import f2.BackupFiles;
import f2.AppSettings;
import f2.ScreenController;
import macro.MacroFile;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import common.ServiceAction;

public class OverlaySettingsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Supplies and stores the currently selected macro name, which captureImage reads back when it
     * opens the macro file.
     */
    ScreenController macroStore;
    SharedPreferences preferences;
    /**
     * Raw map from the keys "MacroName", "RepeatCount" and "ImageSize" to SettingValue. Each read
     * needs a cast, and refreshSettingViews expects only these three keys.
     */
    HashMap settings = new HashMap();
    /**
     * Created in onCreate on the main thread, so work posted from the captureImage worker thread
     * runs where dialogs may be touched.
     */
    Handler handler;
    /**
     * Holds the blocking dialog that captureImage shows for large files; dismissProgressDialog
     * closes whatever this field holds.
     */
    AlertDialog dialog;

    /**
     * The choice is saved to the store first and then copied into the cached value, with the
     * chosen macro's repeat count, so the screen matches what was persisted.
     */
    private void selectMacroName(String[] macroNames, DialogInterface dialogInterface, int which) {
        String selected = macroNames[which];
        macroStore.setMacroName(selected);
        macroStore.save();

        ((SettingValue)settings.get("MacroName")).setFromText(selected);
        ((SettingValue)settings.get("RepeatCount")).intValue = new MacroFile(selected).getRepeatCount();
        refreshSettingViews();
    }

    /**
     * The null check covers the case where captureImage never showed a dialog in this activity.
     */
    private void dismissProgressDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Runs on the worker thread started by captureImage: it writes and saves the count, then posts
     * the dismissal to the main thread instead of closing the dialog here.
     */
    private void selectRepeatCount(MacroFile fm, int which) {
        fm.setRepeatCount(which);
        fm.save();
        handler.post(() -> onDialogDismissRequested(this));
    }

    /**
     * Runs after the repeat-count editor closes, whichever button was used. A negative entry
     * becomes positive, so -5 is applied as 5.
     */
    private void onSizeDialogDismissed(SettingValue value, DialogInterface dialog) {
        refreshSettingViews();

        captureImage(Math.abs(value.intValue));
    }

    /**
     * setFromText parses the picked entry as a number, and the result is then copied into
     * AppSettings and saved at once.
     */
    private void selectImageSize(DialogInterface dialogInterface, int which) {
        String[] imageSizes = getResources().getStringArray(2130903043);
        String size = imageSizes[which];
        SettingValue vSize = (SettingValue)settings.get("ImageSize");

        vSize.setFromText(size);

        AppSettings.imageSize = vSize.intValue;
        refreshSettingViews();

        AppSettings.save(this);
    }

    /**
     * Applies the text only when the positive button is pressed; any text setFromText rejects
     * leaves the value as it was.
     */
    private static void applyEnteredText(TextInputEditText editText, SettingValue settingValue, DialogInterface dialogInterface, int which) {
        settingValue.setFromText(editText.getText().toString());
    }

    /**
     * Builds a signed-number editor prefilled with the value's display text. The returned dialog
     * is not shown; the caller adds its own dismiss listener and shows it.
     */
    AlertDialog createEditDialog(int titleId, SettingValue settingValue) {
        View layout = View.inflate(new ContextThemeWrapper(this, 2131951943), 2131493052, null);
        TextInputEditText editText = (TextInputEditText) layout.findViewById(R.id.editTxt_1);
        TextInputLayout textInputLayout = (TextInputLayout)layout.findViewById(R.id.textInputMacroName);
        editText.setText(settingValue.toDisplayString());
        editText.setHint(getString(2131886706));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The 9-character limit matches setFromText, so "1234567890" (10 characters) is shown
            // in the second color and would be ignored on OK.
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length() > 9)
                    editText.setTextColor(layout.getResources().getColor(2131100452, null));
                else
                    editText.setTextColor(layout.getResources().getColor(2131099683, null));
            } });

        // Clearing the layout's helper text and hint leaves only the edit text's own hint visible.
        textInputLayout.setHelperText(null);
        textInputLayout.setHint(null);

        AlertDialog dialog = new AlertDialog.Builder(this, 2131951943).setView(layout).
                setPositiveButton(2131886237, (DialogInterface dialog1, int which) -> applyEnteredText(editText,settingValue, dialog1,which)).
                setNegativeButton(2131886179, null).
                create();
        dialog.setTitle(titleId);
        return dialog;
    }

    /**
     * Each displayed string comes from toDisplayString plus an optional suffix, so this must run
     * after any change to a SettingValue.
     */
    void refreshSettingViews() {
        for (Map.Entry<String, SettingValue> item: ((Set<Map.Entry<String, SettingValue>>)settings.entrySet())) {
            TextView mView = null;

            if (item.getKey().equals("MacroName"))
                mView = findViewById(R.id.textView_macroName);
            else if (item.getKey().equals("RepeatCount"))
                mView = findViewById(R.id.textView_repeatCount);
            else if (item.getKey().equals("ImageSize"))
                mView = findViewById(R.id.textView_imageSize);

            String sSuffix;
            sSuffix = item.getValue().toDisplayString();
            // A suffix is added only when it is non-empty, so an image size of 512 shows as "512
            // Pixel" while the macro name shows bare.
            if (item.getValue().suffix != null && !item.getValue().suffix.isEmpty())
                sSuffix += " " + item.getValue().suffix;

            mView.setText(sSuffix);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClose) {
            finish();
        } else if (v.getId() == R.id.layout_macroName) {
            // Picking a name goes through the static forwarder to selectMacroName, which saves it
            // and reloads the repeat count.
            String[] items = BackupFiles.getMacroNames();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 2131951630);
            builder.setTitle(2131886361);
            builder.setNegativeButton(2131886179, null);
            builder.setItems(items, (DialogInterface dialogInterface, int which)
                    -> onMacroNameItemSelected(this, items, dialogInterface, which));
            builder.show();
        }
        else if (v.getId() == R.id.layout_repeatCount) {
            SettingValue settingValue = ((SettingValue)settings.get("RepeatCount"));
            Dialog dialog = createEditDialog(2131886544, settingValue);
            // A dismiss listener fires for OK, Cancel and back alike, so captureImage runs each
            // time; it returns early when the count is unchanged.
            dialog.setOnDismissListener((DialogInterface d) -> onRepeatDialogDismissed(this, settingValue, d));
            dialog.show();
        } else if (v.getId() == R.id.layout_imageSize) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, 2131951630);
            builder.setTitle(2131886361);
            builder.setNegativeButton(2131886179, null);
            builder.setItems(2130903044, (DialogInterface dialogInterface, int which)
                    -> selectImageSize(dialogInterface, which));
            builder.show();

        } else if (v.getId() == R.id.layout_detectImage) {
            // The click lands on the surrounding layout, so the switch is flipped here by hand and
            // the new state is stored before the service is told.
            Switch sView = (Switch)findViewById(R.id.switch_detectImage);
            boolean val = sView.isChecked();

            sView.setChecked(!val);

            AppSettings.detectImage = !val;
            AppSettings.save(this);

            if (AppSettings.detectImage) {// Turn on
                Intent sIntent = new Intent(this, ScreenRecordPermissionActivity.class);
                sIntent.putExtra("command", 5); // 5: detect-image command
                startActivity(sIntent);
            } else { //Turn off
                Intent sIntent;
                // The stop request goes to the accessibility service when it reports active, and
                // to TouchMacroService otherwise.
                if (MyAccessibilityService.isServiceActive())
                    sIntent = new Intent(this, MyAccessibilityService.class);
                else sIntent = new Intent(this, TouchMacroService.class);

                sIntent.setAction(ServiceAction.SERVICE_STOP.getAction());
                sIntent.putExtra("command", 5); // 5: detect-image command

                startService(sIntent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android accepts window features only before setContentView, so this order must stay.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(2131493047);

        Rect displayRectangle = new Rect();
        Window window = getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        handler = new Handler();
        // The minimum width is 90% of the visible frame; a frame 1080 pixels wide gives 972.
        findViewById(R.id.layout_root).setMinimumWidth((int) ((displayRectangle.width() *
                0.9f)));

        macroStore = new ScreenController(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The repeat count is read from the macro file itself, so the panel shows what is stored
        // for the current macro.
        int repeatCount = new MacroFile(macroStore.getMacroName()).getRepeatCount();

        settings.put("MacroName", new SettingValue(macroStore.getMacroName()));
        settings.put("RepeatCount", new SettingValue(repeatCount));
        settings.put("ImageSize", new SettingValue(AppSettings.imageSize));

        (((SettingValue)settings.get("ImageSize"))).suffix = "Pixel";

        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.layout_macroName).setOnClickListener(this);
        findViewById(R.id.layout_repeatCount).setOnClickListener(this);
        findViewById(R.id.layout_imageSize).setOnClickListener(this);
        findViewById(R.id.layout_detectImage).setOnClickListener(this);

        ((Switch)findViewById(R.id.switch_detectImage)).setChecked(AppSettings.detectImage);

        // The map must be filled before this call, since every entry is written to its view.
        refreshSettingViews();
    }

    /**
     * Static forwarders used by the dialog lambdas; each simply calls the matching instance method
     * on the given activity.
     */
    public static void onImageSizeSelected(OverlaySettingsActivity host, DialogInterface dialogInterface, int which) {
        host.selectImageSize(dialogInterface, which);
    }

    public static void onRepeatCountSelected(final OverlaySettingsActivity host, final MacroFile fm, int which) {
        host.selectRepeatCount(fm, which);
    }

    public static void onMacroNameItemSelected(OverlaySettingsActivity host, String[] macroNames, DialogInterface dialogInterface, int which) {
        host.selectMacroName(macroNames, dialogInterface, which);
    }

    public static void onDialogDismissRequested(final OverlaySettingsActivity host) {
        host.dismissProgressDialog();
    }

    public static void onMacroNameEntered(TextInputEditText editText, SettingValue settingValue, DialogInterface dialogInterface, int which) {
        applyEnteredText(editText, settingValue, dialogInterface, which);
    }

    public static void onRepeatDialogDismissed(OverlaySettingsActivity host, SettingValue settingValue, DialogInterface dialogInterface) {
        host.onSizeDialogDismissed(settingValue, dialogInterface);
    }

    /**
     * Nothing happens when the macro file is missing or already holds the requested count.
     * Otherwise the file is loaded, and the count is written off the main thread.
     */
    void captureImage(int quality) {
        final MacroFile fm = new MacroFile(macroStore.getMacroName(), false);

        if (!fm.exists())
            return;

        if (fm.getRepeatCount() == quality)
            return;

        fm.load();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, 2131951630);
        builder.setTitle(2131886700);
        builder.setMessage(2131886331);
        builder.setCancelable(false);
        // Only files over 20480 bytes get the non-cancelable dialog; for smaller files the write
        // finishes without one.
        if (fm.fileSize > 20480) // 20KB
            this.dialog = builder.show();

        // The dialog, when needed, is already showing before the thread starts, so the later
        // posted dismissal always finds it set.
        new Thread(() -> onRepeatCountSelected(this, fm, quality)).start();
    }

    /**
     * A tagged holder with one value slot per kind; the private type code picks which field
     * setFromText and toDisplayString use.
     */
    static class SettingValue {
        private int type;
        // 1: int
        // 2: float
        // 3: long
        // 4: string

        public long longValue;
        public float floatValue;
        public int intValue;
        public String stringValue;

        /**
         * Optional unit text that refreshSettingViews adds after the value.
         */
        public String suffix;

        public SettingValue(int val) {
            type = 1;
            intValue = val;
        }

        public SettingValue(String val) {
            type = 4;
            stringValue = val;
        }

        /**
         * Text that can't be applied leaves the current value unchanged. For ints, text longer
         * than 9 characters, empty text and text that is not a number (a lone sign) are ignored.
         * Nine characters (for example "999999999" or "-99999999") always fits in an int, whose
         * largest value is 2147483647.
         */
        void setFromText(String sVal) {
            switch (type) {
                case 1: {
                    if (sVal.length() > 9)
                        break;

                    try {
                        if (!sVal.isEmpty())
                            intValue = Integer.parseInt(sVal);
                    } catch (NumberFormatException ignored) {
                    }
                    break;
                }
                case 2: {
                    if (sVal.isEmpty())
                        return;
                    floatValue = Float.parseFloat(sVal);
                    break;
                }
                case 3: {
                    if (sVal.isEmpty())
                        return;
                    longValue = Long.parseLong(sVal);
                    break;
                }
                case 4: {
                    stringValue = sVal;
                    break;
                }
            }
        }

        /**
         * Numbers use the default locale, so a float 1.5 is shown as "1.500000", or with a comma
         * in locales that use one.
         */
        String toDisplayString() {
            switch (type) {
                case 1: return String.format(Locale.getDefault(),"%d", intValue);
                case 2: return String.format(Locale.getDefault(),"%f", floatValue);
                case 3: return String.format(Locale.getDefault(),"%d", longValue);
                case 4: return stringValue;
            }

            // Reached only for a type code outside 1 to 4, which the two constructors never set.
            return String.format(Locale.getDefault(),"%d", longValue);
        }
    }

}
