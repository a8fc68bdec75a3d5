/*
 * Keeps four overlay settings in static fields, read from and written to the default shared
 * preferences under fixed keys; a missing key gives 0 or false. showSettingDialog edits one value
 * through a SliderOptions or ChoiceOptions holder. The dialog writes the result only into that
 * holder and then calls the listener. It never touches the static fields or preferences, so
 * copying the value over and calling save is left to the listener.
 */
package macro;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.welrovio.touchmacro.pro.R;

/**
 * The advanced settings of the overlay and the dialogs that change them.
 */
public final class MacroSettings {
    /** Overlay transparency in percent, 0..90. */
    public static int transparency;
    public static boolean hideOverlay;
    /** Seconds to wait before a screen capture, 0..3. */
    public static int captureDelay;
    /** Image match percent, 0..100. */
    public static int imageMatchPercent;

    private MacroSettings() {
    }

    /**
     * The fields hold their Java defaults until load is called.
     */
    public static void load(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        transparency = p.getInt("transparency", 0);
        hideOverlay = p.getBoolean("hide_overlay", false);
        captureDelay = p.getInt("capture_delay", 0);
        imageMatchPercent = p.getInt("image_match_percent", 0);
    }

    /**
     * apply writes in the background; the static fields already hold the new values.
     */
    public static void save(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("transparency", transparency)
                .putBoolean("hide_overlay", hideOverlay)
                .putInt("capture_delay", captureDelay)
                .putInt("image_match_percent", imageMatchPercent)
                .apply();
    }

    /** Shows a slider or a single choice; a confirmed value is stored and listener is told. */
    public static void showSettingDialog(Context context, Object options, String title, OnSettingChanged listener) {
        // Cancel just closes the dialog; the holder and the listener are left untouched.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setNegativeButton(R.string.cancel, null);
        // options must be one of the two holder types; any other object fails the cast below.
        if (options instanceof ChoiceOptions) {
            ChoiceOptions choice = (ChoiceOptions) options;
            // A choice takes effect as soon as it is tapped, with no OK step; selection is updated
            // before the listener runs.
            builder.setSingleChoiceItems(choice.values, choice.selection, (dialog, which) -> {
                choice.selection = which;
                dialog.dismiss();
                listener.onChanged();
            });
        } else {
            SliderOptions slider = (SliderOptions) options;
            TextView label = new TextView(context);
            label.setText(String.valueOf(slider.value));
            SeekBar bar = new SeekBar(context);
            // A SeekBar counts from 0, so the range is shifted by min. For example, min 10, max 50
            // and value 20 give max 40 and progress 10.
            bar.setMax(slider.max - slider.min);
            bar.setProgress(slider.value - slider.min);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label follows the drag at once, but slider.value only changes when OK is
                    // pressed.
                    label.setText(String.valueOf(slider.min + progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Converts 24 dp to pixels; at density 2 this is 48 px on the sides and 24 px on top.
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding / 2, padding, 0);
            layout.addView(label);
            layout.addView(bar);
            builder.setView(layout).setPositiveButton(R.string.ok, (dialog, which) -> {
                slider.value = slider.min + bar.getProgress();
                listener.onChanged();
            });
        }
        builder.show();
    }

    public interface OnSettingChanged {
        void onChanged();
    }

    /**
     * min and max must be set through setRange before the dialog is shown; value is not clamped to
     * them.
     */
    public static class SliderOptions {
        int value;
        int min;
        int max;

        public void setValue(int value) {
            this.value = value;
        }

        public void setRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * selection is an index into values; it starts at 0, the first item.
     */
    public static class ChoiceOptions {
        final String[] values;
        int selection;

        public ChoiceOptions(String[] values) {
            this.values = values;
        }

        public void setSelection(int selection) {
            this.selection = selection;
        }

        public int getSelection() {
            return selection;
        }
    }
}
