/*
 * Tests ScreenRecordPermissionActivity. If a projection intent is already held, it passes its
 * command on straight away. Otherwise it starts a prompt for a result, stores consent and passes
 * the command on when the result is OK, and passes nothing on when the result is cancelled.
 * Commands are passed on to TouchMacroService with the projection-permission action, and the
 * activity finishes in every case. The @After hook releases the singleton so that a grant made in
 * one test cannot satisfy the next.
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
import com.welrovio.touchmacro.TouchMacroService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import projection.MediaProjectionState;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordPermissionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void release() {
        MediaProjectionState.getInstance().release();
    }

    private static ScreenRecordPermissionActivity open(int command) {
        // The "command" extra is the number that must come back out in the started service's
        // intent.
        return Robolectric.buildActivity(ScreenRecordPermissionActivity.class,
                new Intent().putExtra("command", command)).setup().get();
    }

    private void assertCommandSent(int command) {
        // Pops the next started service, so each call checks one forwarded intent.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(TouchMacroService.class.getName(), sent.getComponent().getClassName());
        assertEquals("com.welrovio.service.media.projection.permission", sent.getAction());
        assertEquals(command, sent.getIntExtra("command", 0));
    }

    @Test
    public void heldProjectionHandsTheCommandOnAtOnce() {
        // With a projection intent already held, no prompt is needed and command 5 goes straight
        // through.
        MediaProjectionState.getInstance().setProjectionIntent(new Intent());
        ScreenRecordPermissionActivity a = open(5);
        assertTrue(a.isFinishing());
        assertCommandSent(5);
    }

    @Test
    public void consentIsStoredAndTheCommandHandedOn() {
        ScreenRecordPermissionActivity a = open(2);
        // Without a held intent, the activity starts a prompt for a result; it is taken from the
        // queue so that a reply can be delivered to it.
        Intent prompt = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent consent = new Intent("consent");
        // Delivering RESULT_OK with a data intent is what marks the projection as granted.
        shadowOf(a).receiveResult(prompt, Activity.RESULT_OK, consent);
        assertTrue(MediaProjectionState.getInstance().isGranted());
        assertCommandSent(2);
        assertTrue(a.isFinishing());
    }

    @Test
    public void declinedPromptStartsNothing() {
        ScreenRecordPermissionActivity a = open(1);
        // A cancelled result with no data leaves nothing granted and no service started.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(MediaProjectionState.getInstance().isGranted());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(a.isFinishing());
    }
}
