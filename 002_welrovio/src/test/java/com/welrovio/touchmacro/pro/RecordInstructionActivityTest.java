/*
 * Tests RecordInstructionActivity for each value of the "from" extra: which option block is
 * hidden, which service receives the record command, and whether the ticked box is persisted in
 * AppSettings.
 */
package com.welrovio.touchmacro.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import com.welrovio.touchmacro.TouchMacroService;
import f2.AppSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordInstructionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static RecordInstructionActivity open(String from) {
        // setup() takes the activity through create, start and resume, so the views are ready to
        // be clicked.
        return Robolectric.buildActivity(RecordInstructionActivity.class, new Intent().putExtra("from", from)).setup().get();
    }

    private Intent recordOn(RecordInstructionActivity a, Class<?> service) {
        // Pressing record must finish the activity and start the given service with the
        // projection-permission action and command 2.
        a.findViewById(R.id.get_record_btn).performClick();
        assertTrue(a.isFinishing());
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), sent.getComponent().getClassName());
        assertEquals("com.welrovio.service.media.projection.permission", sent.getAction());
        assertEquals(2, sent.getIntExtra("command", 0));
        return sent;
    }

    @Test
    public void accessibilityPathStartsRecordingThereAndSavesTheBox() {
        RecordInstructionActivity a = open("AccessibilityService");
        assertEquals(View.GONE, a.findViewById(R.id.accessibility_option).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.non_accessibility_option).getVisibility());
        ((CheckBox) a.findViewById(R.id.record_checkbox)).setChecked(true);
        recordOn(a, MyAccessibilityService.class);
        // Setting the flag to true before load() shows that the false read afterwards comes from
        // storage rather than from a leftover static value.
        AppSettings.showRecordInstruction = true;
        AppSettings.load(app);
        assertFalse(AppSettings.showRecordInstruction);
    }

    @Test
    public void otherPathStartsRecordingOnTheAdbService() {
        RecordInstructionActivity a = open("TouchMacroService");
        assertEquals(View.GONE, a.findViewById(R.id.non_accessibility_option).getVisibility());
        recordOn(a, TouchMacroService.class);
        // The box is never ticked on this path, so the flag still reads true after the click.
        assertTrue(AppSettings.showRecordInstruction);
    }
}
