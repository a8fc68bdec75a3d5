/*
 * Drives the advanced settings screen under Robolectric. Each setting row opens a dialog, and the
 * test changes the value there and checks the summary text shown beside the row. Positive buttons
 * commit the change, while the negative button on the screen-capture delay dialog keeps the old
 * value of 0. The static fields of MacroSettings are then cleared by hand and reloaded from
 * storage, so a second activity can show that the values were saved and not just held in memory.
 */
package com.welrovio.touchmacro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.welrovio.touchmacro.pro.R;
import macro.MacroSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import testing.Views;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsActivityTest {

    /**
     * Reads the shown text of the view with this id. A view of another type makes the cast throw
     * ClassCastException.
     */
    private static String text(AdvancedSettingsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void changedSettingsAreSavedShownAndLoadedAgain() {
        AdvancedSettingsActivity a = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        assertEquals("0", text(a, R.id.tvSettingTransparency));
        assertEquals("No", text(a, R.id.tvHideOverlayWindow));

        a.findViewById(R.id.layoutTransparency).performClick();
        AlertDialog slider = (AlertDialog) ShadowDialog.getLatestDialog();
        Views.find(slider.getWindow().getDecorView(), SeekBar.class).setProgress(40);
        slider.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button listeners can post work to the main looper, so idling it runs that work
        // before the summary is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40", text(a, R.id.tvSettingTransparency));

        a.findViewById(R.id.layoutHideWindow).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The display started at No, and clicking list index 1 turns it into Yes.
        shadowOf(choice.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Yes", text(a, R.id.tvHideOverlayWindow));

        a.findViewById(R.id.layout_screencap_delay).performClick();
        AlertDialog delay = (AlertDialog) ShadowDialog.getLatestDialog();
        Views.find(delay.getWindow().getDecorView(), SeekBar.class).setProgress(3);
        // The negative button throws away the progress of 3, so the delay text stays 0.
        delay.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", text(a, R.id.tvDelaysBeforeScreenCapture));

        a.findViewById(R.id.layout_image_match_percent).performClick();
        AlertDialog match = (AlertDialog) ShadowDialog.getLatestDialog();
        Views.find(match.getWindow().getDecorView(), SeekBar.class).setProgress(80);
        match.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Clearing the in-memory fields before load means the later values of 40, Yes and 80 can
        // only come from what was saved.
        MacroSettings.transparency = 0;
        MacroSettings.hideOverlay = false;
        MacroSettings.imageMatchPercent = 0;
        MacroSettings.load(RuntimeEnvironment.getApplication());
        AdvancedSettingsActivity again = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        assertEquals("40", text(again, R.id.tvSettingTransparency));
        assertEquals("Yes", text(again, R.id.tvHideOverlayWindow));
        again.findViewById(R.id.layout_image_match_percent).performClick();
        AlertDialog matchAgain = (AlertDialog) ShadowDialog.getLatestDialog();
        // No summary text is checked for image match percent, so the test checks the seek bar
        // progress when its dialog opens again.
        assertEquals(80, Views.find(matchAgain.getWindow().getDecorView(), SeekBar.class).getProgress());
    }
}
