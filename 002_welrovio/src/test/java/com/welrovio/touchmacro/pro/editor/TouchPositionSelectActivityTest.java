/*
 * Tests the touch-position picker screen. The screen is launched with position, size, area and
 * screenshot extras, its onTouch handler is driven with synthetic down, move and up events, and
 * then back is pressed. A moved point is saved to default shared preferences as text such as
 * "(130,180)". When a screenshot was given, a new cropped image is also written in the macro
 * folder and its backup folder, and its name is returned in the result. An unmoved back cancels.
 * UriImageView replaces setImageURI with a no-op.
 */
package com.welrovio.touchmacro.pro.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import androidx.preference.PreferenceManager;
import com.welrovio.touchmacro.pro.R;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TouchPositionSelectActivityTest.UriImageView.class)
public class TouchPositionSelectActivityTest {
    /** Robolectric's image decoder cannot read a file descriptor: the screenshot is only recorded. */
    @Implements(ImageView.class)
    public static class UriImageView extends org.robolectric.shadows.ShadowView {
        @Implementation
        protected void setImageURI(Uri uri) {
        }
    }

    /**
     * The screenshot and any new images are written in this macros/m folder under the app's files
     * directory.
     */
    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "macros/m");

    private String screenshot() throws Exception {
        dir.mkdirs();
        // A blank 400 by 600 PNG is written with ImageIO. The path handed to the screen omits the
        // ".png" extension.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 600, java.awt.image.BufferedImage.TYPE_INT_ARGB),
                "png", new File(dir, "shot.png"));
        return new File(dir, "shot").getPath();
    }

    private static TouchPositionSelectActivity open(Intent intent) {
        TouchPositionSelectActivity a = Robolectric.buildActivity(TouchPositionSelectActivity.class, intent).setup().get();
        // Idling runs the screen's posted layout work, so view positions are final before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * All three events share the time t. Down is at (0, 0), while move and up are at (dx, dy), so
     * the view is expected to move by exactly (dx, dy).
     */
    private static void drag(TouchPositionSelectActivity a, View view, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        a.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        a.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, dx, dy, 0));
        a.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, dx, dy, 0));
    }

    @Test
    public void movedStartSavesThePositionAndANewCroppedImage() throws Exception {
        TouchPositionSelectActivity a = open(new Intent().putExtra("touch.position.x1", 100).putExtra("touch.position.y1", 200)
                .putExtra("screen.capture", screenshot()).putExtra("touch.position.width", 40).putExtra("touch.position.height", 40));
        // No touch.image.orientation extra is passed, and the screen locks itself to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        View start = a.findViewById(R.id.ic_start);
        // The start icon's centre sits on x1 = 100.
        assertEquals(100, (int) (start.getX() + start.getWidth() / 2));
        // Without x2 and y2 the touch has one point, so the end icon is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ic_end).getVisibility());
        // The start point moves from (100, 200) by (30, -20) to (130, 180), the text asserted
        // after back.
        drag(a, start, 30, -20);

        // Pressing back is what stores the position and returns the result.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String image = shadowOf(a).getResultIntent().getStringExtra("touch.position.new_image_name");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertEquals("(130,180)", prefs.getString("config_touch_position", null));
        assertEquals(image, prefs.getString("config_image_name", null));
        assertTrue(new File(dir, image).exists());
        assertTrue(new File(dir, "backup/" + image).exists());
    }

    @Test
    public void scaleHandleStoppedAtItsBoundsGoesOnFromWhereItIs() {
        TouchPositionSelectActivity a = open(new Intent().putExtra("touch.position.x1", 100).putExtra("touch.position.y1", 200)
                .putExtra("touch.position.area", true).putExtra("touch.position.width", 40).putExtra("touch.position.height", 40));
        View handle = a.findViewById(R.id.handle_scale);
        float x = handle.getX();
        float y = handle.getY();
        long t = SystemClock.uptimeMillis();
        a.onTouch(handle, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The test expects the -500 move to stop at the bounds, leaving the handle in place. The
        // next move, at -400, is 100 pixels back, and the handle moves by that 100. Movement is
        // therefore taken from the last event, not from the distance since the down event.
        a.onTouch(handle, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, -500, -500, 0));
        a.onTouch(handle, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, -400, -400, 0));
        assertEquals(x + 100, handle.getX(), 0.5f);
        assertEquals(y + 100, handle.getY(), 0.5f);
    }

    @Test
    public void twoPointTouchAndAnUnmovedBack() {
        // touch.action 1 with both points gives a two-point touch. Orientation 1 is expected to
        // lock the screen to landscape.
        Intent two = new Intent().putExtra("touch.action", 1).putExtra("touch.position.x1", 50).putExtra("touch.position.y1", 60)
                .putExtra("touch.position.x2", 150).putExtra("touch.position.y2", 260).putExtra("touch.image.orientation", 1);
        TouchPositionSelectActivity a = open(two);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ic_end).getVisibility());
        // Back without any drag leaves the result RESULT_CANCELED.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        TouchPositionSelectActivity moved = open(two);
        // Dragging the end icon by (10, 10) moves (150, 260) to (160, 270) while the start keeps
        // (50, 60). No screenshot was given, so the result carries no new image name.
        drag(moved, moved.findViewById(R.id.ic_end), 10, 10);
        moved.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("(50,60) (160,270)", PreferenceManager.getDefaultSharedPreferences(moved).getString("config_touch_position", null));
        assertNull(shadowOf(moved).getResultIntent().getStringExtra("touch.position.new_image_name"));
    }

    @Test
    public void positionTextIsParsed() {
        // "(12,34) (56,78)" parses to an end x of 56. A single point leaves end null, and null
        // text yields a start whose y is 0.
        assertEquals(56, TouchPositionSelectActivity.Companion.parseTouchPosition("(12,34) (56,78)").end.x);
        assertNull(TouchPositionSelectActivity.Companion.parseTouchPosition("(1,2)").end);
        assertEquals(0, TouchPositionSelectActivity.Companion.parseTouchPosition(null).start.y);
    }
}
