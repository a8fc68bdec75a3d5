/*
 * Tests the screen that places a start button at the given coordinate and an end button offset by
 * the given deviation, lets the end button be dragged, and returns the coordinate and deviation on
 * confirm. open passes all four values as extras and idles the main looper briefly so the buttons
 * are placed before the test reads them.
 */
package com.welrovio.touchmacro.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviationSelectionActivityTest {

    private static DeviationSelectionActivity open(int x, int y, int dx, int dy) {
        DeviationSelectionActivity a = Robolectric.buildActivity(DeviationSelectionActivity.class, new Intent()
                .putExtra("coordinate_x", x).putExtra("coordinate_y", y)
                .putExtra("deviation_x", dx).putExtra("deviation_y", dy)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return a;
    }

    private static String info(Activity a) {
        return ((TextView) a.findViewById(R.id.deviation_info)).getText().toString();
    }

    /**
     * Horizontal centre in pixels; the width is halved with integer division.
     */
    private static int centreX(View v) {
        return (int) v.getX() + v.getWidth() / 2;
    }

    @Test
    public void buttonsFollowTheExtrasAndADragChangesTheDeviation() {
        DeviationSelectionActivity a = open(100, 200, 30, -40);
        assertEquals("X:30 Y:-40", info(a));
        View start = a.findViewById(R.id.start_button);
        View end = a.findViewById(R.id.end_button);
        // With x 100 and deviation 30, the end button is centred at 130.
        assertEquals(100, centreX(start));
        assertEquals(130, centreX(end));

        long t = SystemClock.uptimeMillis();
        // The touch moves from 5,5 to 25,15 within the button, a shift of 20,10, so the deviation
        // goes from 30,-40 to 50,-30; the looper is idled before the up event so work posted
        // during the move runs.
        end.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        end.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 25, 15, 0));
        shadowOf(Looper.getMainLooper()).idle();
        end.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 25, 15, 0));
        assertEquals("X:50 Y:-30", info(a));

        a.findViewById(R.id.confirm_button).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(100, result.getIntExtra("coordinate_x", 0));
        assertEquals(50, result.getIntExtra("deviation_x", 0));
        assertEquals(-30, result.getIntExtra("deviation_y", 0));
    }

    @Test
    public void resetCentresAndCancelReturnsNothing() {
        DeviationSelectionActivity a = open(0, 0, -50, 30);
        View start = a.findViewById(R.id.start_button);
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, centreX(start));
        // Reset zeroes the deviation and is expected to centre the start button at half the screen
        // width.
        a.findViewById(R.id.reset_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("X:0 Y:0", info(a));
        assertEquals(a.getResources().getDisplayMetrics().widthPixels / 2, centreX(start));
        // Cancel leaves no result intent.
        a.findViewById(R.id.cancel_button).performClick();
        assertNull(shadowOf(a).getResultIntent());
    }
}
