/*
 * Tests the screen that picks lines from a macro file so they can be added elsewhere. A helper
 * writes a file with a header and four lines, two of them tab-indented under the first Tap, and
 * opens the activity on it with a group name. The tests check that only top-level lines become
 * list rows. They also check that a chosen row comes back with its indented sub-lines, and that
 * deselect all and cancel return nothing.
 */
package com.welrovio.touchmacro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import com.welrovio.touchmacro.pro.R;
import f2.BackupFiles;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import macro.MacroFileParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MacroSelectActivityTest {

    private static MacroSelectActivity open() throws Exception {
        File file = new File(BackupFiles.macroDir, "source.txt");
        // Indented lines belong to the Tap above them, so the list shows two rows: the first Tap
        // with its Press and Swipe, and the last Tap.
        Files.write(file.toPath(), List.of(MacroFileParser.HEADER + "|1",
                "Tap|10|20", "\tPress|1|2", "\tSwipe|3|4", "Tap|30|40"));
        Intent intent = new Intent().putExtra("macro_file", file.getPath()).putExtra("child_name", "group");
        return Robolectric.buildActivity(MacroSelectActivity.class, intent).setup().get();
    }

    @Test
    public void addReturnsTheSelectedLinesWithTheirSubLines() throws Exception {
        MacroSelectActivity a = open();
        ListView list = a.findViewById(R.id.macrolist);
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(a).clickMenuItem(R.id.action_select_all);
        // populateItems lays out the rows so getChildAt can return them. Clicking row 1 after
        // select all leaves only the first group in the result.
        shadowOf(list).populateItems();
        list.getChildAt(1).performClick();
        a.findViewById(R.id.btnAdd).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        // The result should carry error 0 and the name copied from the child_name extra.
        assertEquals(0, result.getIntExtra("error", -1));
        assertEquals("group", result.getStringExtra("name"));
        assertArrayEquals(new String[]{"Tap|10|20", "\tPress|1|2", "\tSwipe|3|4"}, result.getStringArrayExtra("value"));
    }

    @Test
    public void deselectAllAndCancelReturnNothing() throws Exception {
        MacroSelectActivity a = open();
        shadowOf(a).clickMenuItem(R.id.action_select_all);
        shadowOf(a).clickMenuItem(R.id.action_deselect_all);
        a.findViewById(R.id.btnAdd).performClick();
        // Deselect all still returns an intent, but with an empty array. Cancel, below, sets no
        // result intent at all.
        assertArrayEquals(new String[0], shadowOf(a).getResultIntent().getStringArrayExtra("value"));

        MacroSelectActivity cancelled = open();
        cancelled.findViewById(R.id.btnCancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getResultIntent());
    }
}
