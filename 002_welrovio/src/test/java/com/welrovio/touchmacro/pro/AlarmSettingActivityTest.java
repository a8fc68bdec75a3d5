/*
 * Robolectric tests for the alarm list screen and its overlap rule. The first test seeds two
 * alarms through AlarmStore before setup so the list loads them. It then edits and adds rows by
 * feeding back faked AlarmAddActivity results, and pauses the activity to check that the list is
 * saved and the alarm setup service is started. The second test calls overlaps on an activity that
 * is only constructed, never set up.
 */
package com.welrovio.touchmacro.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import com.welrovio.alarm.AlarmStore;
import com.welrovio.touchmacro.ServiceJNI;
import e2.AlarmData;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an alarm whose macroName is the file name cut at its last dot, so "c.macro.txt" gives
     * "c.macro"; a name with no dot makes lastIndexOf return -1 and substring throw.
     */
    static AlarmData alarm(String file, int start, int uptime, boolean enabled) {
        AlarmData a = new AlarmData();
        a.macroFile = file;
        a.macroName = file.substring(0, file.lastIndexOf('.'));
        a.startTime = start;
        a.uptime = uptime;
        a.enabled = enabled;
        return a;
    }

    /**
     * Mimics the extras AlarmAddActivity returns; the test uses index -1 to add a row and any
     * other index to replace the row at that position.
     */
    private static Intent result(int index, String file, int start, int uptime) {
        return new Intent().putExtra("index", index).putExtra("macroFile", file)
                .putExtra("startTime", start).putExtra("uptime", uptime);
    }

    @Test
    public void editsAndAddsAlarmsMarksOverlapsAndSavesOnPause() {
        List<AlarmData> saved = new ArrayList<>(List.of(alarm("a.txt", 900, 45, true), alarm("b.txt", 1200, 10, true)));
        new AlarmStore().saveAlarms(app, saved);
        ActivityController<AlarmSettingActivity> c = Robolectric.buildActivity(AlarmSettingActivity.class).setup();
        AlarmSettingActivity a = c.get();
        ListView list = a.findViewById(R.id.my_alarms);
        assertEquals(2, list.getAdapter().getCount());

        // Clicking row 1 must open AlarmAddActivity for a result, prefilled with that alarm's
        // start time and position.
        shadowOf(list).performItemClick(1);
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AlarmAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1200, edit.getIntExtra("startTime", 0));
        assertEquals(1, edit.getIntExtra("index", -1));
        // Moving b.txt to 930 for 20 puts its start inside a.txt's run from 900 for 45, which ends
        // at 945, so row 1 is flagged; a.txt's 900 start lies before b.txt's new run, so row 0
        // stays unflagged.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, result(1, "b.txt", 930, 20));
        assertEquals(930, ((AlarmData) list.getAdapter().getItem(1)).startTime);
        assertTrue(((AlarmData) list.getAdapter().getItem(1)).overlapping);
        assertFalse(((AlarmData) list.getAdapter().getItem(0)).overlapping);

        // Without the native value set, the add control shows a dialog with the not-available text
        // and starts nothing.
        a.findViewById(2131296733).performClick();
        assertEquals(app.getString(R.string.alarm_free_not_available),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // After this native value is set, the same click starts the add screen with index -1.
        ServiceJNI.getInstance().setValue(app, 1, 1);
        a.findViewById(2131296733).performClick();
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(-1, add.getIntExtra("index", -1));
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, result(-1, "c.macro.txt", 2350, 30));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("c.macro", ((AlarmData) list.getAdapter().getItem(2)).macroName);

        // The edit-alarms menu item reveals each row's delete control; populateItems makes the
        // shadow lay out the rows so getChildAt returns one.
        shadowOf(a).clickMenuItem(R.id.action_edit_alarms);
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.alarm_delete).getVisibility());

        a.findViewById(2131296587).performClick();
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", shadowOf(a).getNextStartedActivity().getAction());

        // Pausing both persists the list and starts services; other services may come first, so
        // the loop skips ahead to the one whose action is alarm_setup.
        c.pause();
        Intent setup = shadowOf(app).getNextStartedService();
        while (!"com.welrovio.alarm_setup".equals(setup.getAction())) setup = shadowOf(app).getNextStartedService();
        assertEquals(com.welrovio.alarm.AlarmService.class.getName(), setup.getComponent().getClassName());
        List<AlarmData> reloaded = new AlarmStore().loadAlarms(app, true);
        assertEquals(3, reloaded.size());
        assertEquals(930, reloaded.get(1).startTime);
        assertTrue(reloaded.get(1).overlapping);
    }

    @Test
    public void overlapCountsStartsInsideAnotherRunAlsoPastMidnight() {
        AlarmSettingActivity a = Robolectric.buildActivity(AlarmSettingActivity.class).get();
        // The cases fit startTime as an HHMM clock time and uptime in minutes: x overlaps when its
        // start lies in y's run, the end excluded (945 against 900 plus 45), equal starts
        // counting, and 60 from 2330 reaching 0030, so 10 and 2350 fall inside but 40 does not.
        assertTrue(a.overlaps(alarm("x.txt", 930, 5, true), alarm("y.txt", 900, 45, true)));
        assertFalse(a.overlaps(alarm("x.txt", 945, 5, true), alarm("y.txt", 900, 45, true)));
        assertTrue(a.overlaps(alarm("x.txt", 900, 5, true), alarm("y.txt", 900, 1, true)));
        assertTrue(a.overlaps(alarm("x.txt", 10, 5, true), alarm("y.txt", 2330, 60, true)));
        assertFalse(a.overlaps(alarm("x.txt", 40, 5, true), alarm("y.txt", 2330, 60, true)));
        assertTrue(a.overlaps(alarm("x.txt", 2350, 5, true), alarm("y.txt", 2330, 60, true)));
    }
}
