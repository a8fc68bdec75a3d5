/*
 * Drives the USB debugging setup screen under Robolectric. Its step check boxes follow the
 * device's adb_enabled global setting and the adb TCP port system property. The wireless card
 * first fires an intent whose data is the setup page. Once activities are checked, the card opens
 * WebViewActivity with that page as an extra. The done button finishes with RESULT_OK and a fixed
 * action.
 */
package com.welrovio.touchmacro.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Services.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import f2.AppSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class USBDebugSetupActivityTest {

    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    @Test
    public void stepsFollowTheDeviceAndDoneReturnsTheResult() throws Exception {
        USBDebugSetupActivity a = Robolectric.buildActivity(USBDebugSetupActivity.class).setup().get();
        // The screen updates its steps after setup, so the test polls until the card is not
        // clickable before reading the boxes; asserting at once could see a state that is not yet
        // applied.
        waitFor(() -> !a.findViewById(R.id.wirelessCard).isClickable());
        assertFalse(checked(a, R.id.devmode_check));
        assertFalse(checked(a, R.id.tcpport_check));

        // Turning adb on and overriding the TCP port property to 7777 should tick all three steps.
        // The test waits for the card to become clickable, because the screen picks the change up
        // asynchronously.
        Settings.Global.putInt(a.getContentResolver(), "adb_enabled", 1);
        ShadowSystemProperties.override("service.adb.tcp.port", "7777");
        waitFor(() -> a.findViewById(R.id.wirelessCard).isClickable());
        assertTrue(checked(a, R.id.devmode_check));
        assertTrue(checked(a, R.id.tcpport_check));
        assertTrue(checked(a, R.id.wireless_check));

        a.findViewById(R.id.wirelessCard).performClick();
        assertEquals(a.getString(R.string.devmode_androd), shadowOf(a).getNextStartedActivity().getDataString());
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for any intent
        // no activity resolves. The second click is therefore expected to take the other path,
        // into WebViewActivity with the same page URL under "url".
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.findViewById(R.id.wirelessCard).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(a.getString(R.string.devmode_androd), web.getStringExtra("url"));

        a.findViewById(R.id.done_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("ADB.Debug.Enabled", shadowOf(a).getResultIntent().getAction());
        // The done click also sets the static AppSettings.adbDebugEnabled flag, which stays set
        // for anything that reads it later in the same process.
        assertTrue(AppSettings.adbDebugEnabled);
    }
}
