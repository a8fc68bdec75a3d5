/*
 * Tests the two area pickers that take a rectangle as "left,top,right,bottom" text in area_rect
 * along with an orientation code, show it in a RectangularView, and return the edited rectangle as
 * selected.area. The first test drives the picker in this package through move, resize, reset,
 * image pick and save. The second covers the editor package's version, which shows a toast on open
 * and returns no result when cancelled.
 */
package com.welrovio.touchmacro.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testing.Views;
import widget.RectangularView;

@RunWith(RobolectricTestRunner.class)
public class CustomAreaSelectionActivityTest {
    private static final Intent AREA = new Intent().putExtra("area_rect", "10,20,110,220").putExtra("area_orientation", 3);

    /**
     * Sends down, one move and up with the same timestamp, so the gesture is a single jump from
     * the start point to the end point.
     */
    private static void drag(View view, int fromX, int fromY, int toX, int toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void rectangleIsDraggedResetAndSaved() {
        CustomAreaSelectionActivity a = Robolectric.buildActivity(CustomAreaSelectionActivity.class, AREA).setup().get();
        // Orientation code 3 from the intent is expected to become reverse landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, a.getRequestedOrientation());
        assertEquals("10,20,110,220", text(a, R.id.editRect));
        RectangularView rect = Views.find(a.findViewById(R.id.mainContainer), RectangularView.class);
        // Touching inside at 50,50 and moving by 10,20 shifts all four edges: 10,20,110,220
        // becomes 20,40,120,240.
        drag(rect, 50, 50, 60, 70);
        assertEquals("20,40,120,240", text(a, R.id.editRect));
        // Touching the bottom-right corner at 120,240 moves only the right and bottom edges, to
        // 150,250.
        drag(rect, 120, 240, 150, 250);
        assertEquals("20,40,150,250", text(a, R.id.editRect));
        long t = SystemClock.uptimeMillis();
        // No up event is sent: four moves of 12.5,7.5 from 150,250 add 50,30, and the text already
        // reads 200,280, so it updates during the drag.
        rect.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 250, 0));
        for (int step = 1; step <= 4; step++) {
            rect.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 150 + 12.5f * step, 250 + 7.5f * step, 0));
        }
        assertEquals("20,40,200,280", text(a, R.id.editRect));
        // Refresh restores the rectangle from the intent.
        a.findViewById(R.id.buttonRefresh).performClick();
        assertEquals("10,20,110,220", text(a, R.id.editRect));

        a.findViewById(R.id.buttonImage).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        a.findViewById(R.id.buttonSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("10,20,110,220", shadowOf(a).getResultIntent().getStringExtra("selected.area"));
    }

    @Test
    public void editorVersionTellsHowAndClosesWithoutAResult() {
        com.welrovio.touchmacro.pro.editor.CustomAreaSelectionActivity a = Robolectric.buildActivity(
                com.welrovio.touchmacro.pro.editor.CustomAreaSelectionActivity.class,
                new Intent(AREA).putExtra("area_orientation", 0).putExtra("screen.capture", "/none/shot")).setup().get();
        // Orientation code 0 gives portrait in this version.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(a.getString(2131886399), ShadowToast.getTextOfLatestToast());
        // Moving by -10,-5 from inside the rectangle shifts 10,20,110,220 to 0,15,100,215.
        drag(Views.find(a.findViewById(R.id.mainContainer), RectangularView.class), 50, 50, 40, 45);
        assertEquals("0,15,100,215", text(a, R.id.coordinate));
        a.findViewById(R.id.save).performClick();
        assertEquals("0,15,100,215", shadowOf(a).getResultIntent().getStringExtra("selected.area"));

        com.welrovio.touchmacro.pro.editor.CustomAreaSelectionActivity closed = Robolectric.buildActivity(
                com.welrovio.touchmacro.pro.editor.CustomAreaSelectionActivity.class, AREA).setup().get();
        closed.findViewById(R.id.cancel).performClick();
        assertTrue(closed.isFinishing());
        assertNull(shadowOf(closed).getResultIntent());
    }
}
