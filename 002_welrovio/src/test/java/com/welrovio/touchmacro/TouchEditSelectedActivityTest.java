/*
 * Tests the editor for a single macro item, hosted as a preference fragment inside
 * TouchEditSelectedActivity. The opening intent supplies jump target names and values plus counter
 * names and values, and the fragment fills its preferences from these and from defaults. The tests
 * edit preferences through their dialogs or setters, then read the result intent built by the
 * confirm or cancel button. They check which extras appear, that input which is not a number is
 * rejected, and that an error flag is set for invalid entries such as a minimum above the maximum.
 */
package com.welrovio.touchmacro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import com.welrovio.touchmacro.pro.R;
import com.welrovio.touchmacro.pro.editor.PreferenceCategoryRemove;
import m2.TouchEditSelectedFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TouchEditSelectedActivityTest {

    private static TouchEditSelectedActivity open() {
        // Two goto entries are passed in; the list preference adds an entry for the beginning
        // after them, at index 2.
        Intent intent = new Intent().putExtra("goto_names", new String[]{"1. Tap", "2. Swipe"})
                .putExtra("goto_values", new String[]{"1", "2"})
                .putExtra("counter_names", new String[]{"Loops"}).putExtra("counter_values", new String[]{"c1"});
        TouchEditSelectedActivity a = Robolectric.buildActivity(TouchEditSelectedActivity.class, intent).setup().get();
        // Idling lets the fragment transaction commit, so the fragment can then be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static TouchEditSelectedFragment fragment(TouchEditSelectedActivity a) {
        // Finds the hosted fragment by tag. It returns null if the tag differs from the one the
        // activity uses.
        return (TouchEditSelectedFragment) a.getSupportFragmentManager().findFragmentByTag("PrefTouchEditSelectedFragment");
    }

    @Test
    public void editedValuesComeBackAndErrorsAreCounted() {
        TouchEditSelectedActivity a = open();
        TouchEditSelectedFragment f = fragment(a);
        ListPreference target = f.findPreference("goto");
        assertEquals("0. " + a.getString(R.string.goto_beginning), target.getEntries()[2]);
        // With no value chosen yet, the summary reads the next-item text. After setValue("2"), it
        // shows the matching entry name.
        assertEquals(a.getString(R.string.config_value_next), target.getSummary().toString());
        target.setValue("2");
        assertEquals("2. Swipe", target.getSummary().toString());

        EditTextPreference coordinate = f.findPreference("coordinate");
        assertEquals("0, 0", coordinate.getSummary().toString());
        coordinate.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.xCoordinate)).setText("100");
        ((TextView) dialog.findViewById(R.id.yCoordinate)).setText("200");
        // The dialog joins x and y with a bar in the stored text, but the summary uses a comma:
        // 100 and 200 become 100|200 and 100, 200.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100|200", coordinate.getText());
        assertEquals("100, 200", coordinate.getSummary().toString());

        EditTextPreference threshold = f.findPreference("threshold");
        // A threshold of 0 is shown as the fixed confidence text.
        assertEquals(a.getString(R.string.fixed_confidence), threshold.getSummary().toString());
        EditTextPreference range = f.findPreference("delay_range");
        // A minimum of 500 above a maximum of 100 shows the range error in the summary, and later
        // makes the error extra true.
        range.setText("500~100");
        assertEquals(a.getString(R.string.error_range), range.getSummary().toString());

        a.findViewById(R.id.confirm_button).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("100|200", result.getStringExtra("coordinate"));
        assertEquals("2", result.getStringExtra("goto"));
        // The threshold keeps its default of 0, and image_check is true because its category was
        // not removed.
        assertEquals("0", result.getStringExtra("threshold"));
        assertTrue(result.getBooleanExtra("image_check", false));
        assertTrue(result.getBooleanExtra("error", false));
    }

    /**
     * Opens the preference's dialog, types text into the given field and confirms. The dialog
     * layout must hold that field id, or findViewById returns null and the setText call throws a
     * NullPointerException.
     */
    private static void enter(EditTextPreference preference, int field, String text) {
        preference.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textThatIsNoNumberKeepsTheOldValueAndTheSoundDialogNeedsNoSounds() {
        TouchEditSelectedActivity a = open();
        TouchEditSelectedFragment f = fragment(a);
        EditTextPreference threshold = f.findPreference("threshold");
        // A lone minus sign is not a number, so the threshold keeps 0 and the same summary.
        enter(threshold, R.id.inputText, "-");
        assertEquals("0", threshold.getText());
        assertEquals(a.getString(R.string.fixed_confidence), threshold.getSummary().toString());
        EditTextPreference timeout = f.findPreference("timeout");
        // A lone dot is rejected too, and the timeout keeps 1000. The summary call that follows
        // only has to finish without throwing.
        enter(timeout, R.id.input, ".");
        assertEquals("1000", timeout.getText());
        timeout.getSummary();
        EditTextPreference duration = f.findPreference("duration");
        enter(duration, R.id.input, "50");
        // An empty entry after a valid 50 leaves 50, so empty text is rejected too.
        enter(duration, R.id.input, "");
        assertEquals("50", duration.getText());
        EditTextPreference range = f.findPreference("delay_range");
        range.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.minInput)).setText("-");
        ((TextView) dialog.findViewById(R.id.maxInput)).setText("5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A minimum that cannot be parsed makes the whole range 0~0, and the maximum of 5 is lost
        // too.
        assertEquals("0~0", range.getText());
        range.getSummary();

        EditTextPreference sound = f.findPreference("sound");
        String before = sound.getText();
        sound.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, sound.getText());
    }

    @Test
    public void cancelStartsFromTheDefaultsAndARemovedCategoryIsLeftOut() {
        TouchEditSelectedActivity a = open();
        TouchEditSelectedFragment f = fragment(a);
        assertEquals("0|0", ((EditTextPreference) f.findPreference("coordinate")).getText());
        PreferenceCategoryRemove imageCheck = f.findPreference("image_check");
        // Removing the image_check category also takes out its child preferences, so threshold is
        // no longer found.
        PreferenceCategoryRemove.onRemoveClick(imageCheck, null);
        assertNull(f.findPreference("threshold"));

        // Cancel still sets a result intent, with RESULT_CANCELED. It holds image_check false, no
        // threshold, no error, and counter "1".
        a.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertFalse(result.getBooleanExtra("image_check", true));
        assertFalse(result.hasExtra("threshold"));
        assertFalse(result.getBooleanExtra("error", true));
        assertEquals("1", result.getStringExtra("counter"));
    }
}
