/*
 * Tests the chooser for a new macro item. Its choices are eleven views with consecutive ids from
 * 2131296736, and clicking the i-th one finishes with RESULT_OK and the selection code CODES[i].
 * The depth and macro_group extras decide how many choices stay visible. The up button finishes
 * without a result.
 */
package com.welrovio.touchmacro.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AddMacroItemsTest {
    /**
     * Selection codes in the order of the consecutive view ids. The array length also sets how
     * many ids are scanned.
     */
    private static final int[] CODES = {3, 1, 10, 8, 2, 7, 4, 40, 6, 5, 9};

    private static AddMacroItems open(int depth, int group) {
        return Robolectric.buildActivity(AddMacroItems.class,
                new Intent().putExtra("depth", depth).putExtra("macro_group", group)).setup().get();
    }

    /**
     * Counts the choices that are VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    private static int visible(AddMacroItems a) {
        int count = 0;
        for (int i = 0; i < CODES.length; i++) {
            if (a.findViewById(2131296736 + i).getVisibility() == View.VISIBLE) count++;
        }
        return count;
    }

    @Test
    public void eachItemReturnsItsSelectionCode() {
        for (int i = 0; i < CODES.length; i++) {
            // Each click finishes the activity it was made on, so every choice gets a new
            // activity.
            AddMacroItems a = open(0, 0);
            a.findViewById(2131296736 + i).performClick();
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals(CODES[i], shadowOf(a).getResultIntent().getIntExtra("selection", 0));
        }
    }

    @Test
    public void depthAndLimitedGroupsHideChoicesAndUpReturnsNothing() {
        assertEquals(11, visible(open(0, 0)));
        AddMacroItems nested = open(1, 0);
        // At depth 1 two choices are hidden, the second and the fifth ids, which leaves 9.
        assertEquals(9, visible(nested));
        assertEquals(View.GONE, nested.findViewById(2131296737).getVisibility());
        assertEquals(View.GONE, nested.findViewById(2131296740).getVisibility());
        AddMacroItems limited = open(0, 2);
        // Group 2 leaves 3 choices, one of them the eleventh id.
        assertEquals(3, visible(limited));
        assertEquals(View.VISIBLE, limited.findViewById(2131296746).getVisibility());

        // android.R.id.home is the up button. It finishes the activity without setting a result
        // intent.
        limited.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(limited.isFinishing());
        assertNull(shadowOf(limited).getResultIntent());
    }
}
