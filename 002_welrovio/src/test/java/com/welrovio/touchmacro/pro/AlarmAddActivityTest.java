/*
 * Tests the screen that adds or edits a timed macro run. With no extras it proposes the first
 * macro file, the current time and an uptime of 10. The pickers change the time and the file, and
 * save returns index -1 together with the file, time and uptime. With an existing alarm's extras
 * it shows their values, refuses to save an uptime of 0, and cancel finishes without a result. The
 * test also checks that the alarm list screen's buttons open the add screen and reopen the list
 * screen.
 */
package com.welrovio.touchmacro.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.timepicker.MaterialTimePicker;
import f2.BackupFiles;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmAddActivityTest {

    /**
     * Reads the shown text of the view with this id, which must be a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void defaultsPickersAndSaveReturnTheAlarm() throws Exception {
        // Each file holds only a header line. Having two lets the macro dialog offer a second
        // choice.
        for (String m : new String[]{"a.txt", "b.txt"}) Files.write(new File(BackupFiles.macroDir, m).toPath(), List.of("#TouchMacro|1"));
        Calendar now = Calendar.getInstance();
        AlarmAddActivity a = Robolectric.buildActivity(AlarmAddActivity.class).setup().get();
        assertEquals("a.txt", text(a, R.id.textMacro));
        // The time shows the hour of day without padding and the minute with two digits, for
        // example 9:05.
        assertEquals(String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)), text(a, R.id.textTime));
        assertEquals("10", text(a, R.id.editTextNumber));

        a.findViewById(R.id.openTimePicker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The time picker is a fragment stored under the tag AlarmAddActivity. Its hour and minute
        // later feed startTime.
        MaterialTimePicker picker = (MaterialTimePicker) a.getSupportFragmentManager().findFragmentByTag("AlarmAddActivity");
        picker.getView().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        a.findViewById(R.id.openMacroDialog).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertEquals("b.txt", text(a, R.id.textMacro));

        EditText uptime = a.findViewById(R.id.editTextNumber);
        uptime.setText("0");
        // Typing 0 clears the field, so 0 is never kept as an uptime.
        assertEquals("", uptime.getText().toString());
        uptime.setText("25");
        a.findViewById(R.id.saveAlarm).performClick();
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The index is -1 because no index extra was given.
        assertEquals(-1, result.getIntExtra("index", 0));
        assertEquals("b.txt", result.getStringExtra("macroFile"));
        // startTime packs the hour times 100 plus the minute, so 9:05 becomes 905, the value the
        // edit test passes in.
        assertEquals(picker.getHour() * 100 + picker.getMinute(), result.getIntExtra("startTime", 0));
        assertEquals(25, result.getIntExtra("uptime", 0));
    }

    @Test
    public void givenAlarmIsEditedAndAZeroUptimeOrCancelReturnNothing() {
        // Edits alarm 2 with m.txt, 905 and uptime 0. The macro dialog then shows the no-file
        // message, since m.txt is never written.
        Intent edit = new Intent().putExtra("index", 2).putExtra("macroFile", "m.txt").putExtra("startTime", 905).putExtra("uptime", 0);
        AlarmAddActivity a = Robolectric.buildActivity(AlarmAddActivity.class, edit).setup().get();
        assertEquals("9:05", text(a, R.id.textTime));
        a.findViewById(R.id.openMacroDialog).performClick();
        assertEquals(a.getString(R.string.no_macro_file),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // With uptime 0, save leaves the activity open.
        a.findViewById(R.id.saveAlarm).performClick();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.cancel_edit).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getResultIntent());

        AlarmRemoveActivity r = Robolectric.buildActivity(AlarmRemoveActivity.class).setup().get();
        r.findViewById(R.id.addAlarmButton).performClick();
        assertEquals(AlarmAddActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        // The delete button opens AlarmRemoveActivity again.
        r.findViewById(R.id.deleteAlarmButton).performClick();
        assertEquals(AlarmRemoveActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }
}
