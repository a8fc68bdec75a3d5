/*
 * Tests the prompt that offers to run a stored macro when a registered app comes to the front. The
 * helper open stores the runner type preference and a mapping of com.maps to a.txt, then launches
 * the prompt for com.maps. consent presses OK and answers the screen started for a result with
 * RESULT_OK. From there, runner type 1 is expected to start the accessibility service, while types
 * 2 and 3 look up input devices through a faked adb and either start TouchMacroService or hand the
 * buttons back.
 */
package com.welrovio.touchmacro.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Services.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import androidx.preference.PreferenceManager;
import com.welrovio.touchmacro.TouchMacroService;
import f2.ScreenController;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import projection.MediaProjectionState;
import testing.Services;
import util.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class AutoOpenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * MediaProjectionState is a shared singleton, so its grant is released after each test to keep
     * tests apart.
     */
    @After
    public void release() {
        MediaProjectionState.getInstance().release();
    }

    private AutoOpenActivity open(int runnerType) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("runner_type", runnerType).commit();
        SettingsStore.getInstance().put("Maps", "com.maps", "a.txt");
        SettingsStore.getInstance().save();
        return Robolectric.buildActivity(AutoOpenActivity.class,
                new Intent().putExtra("package_name", "com.maps")).setup().get();
    }

    private static void consent(AutoOpenActivity a) {
        a.findViewById(R.id.btnAutoOpenOK).performClick();
        // The short idle lets work posted by the OK click run before the result request is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void registeredAppInFrontOpensThePrompt() {
        SettingsStore.getInstance().put("Maps", "com.maps", "a.txt");
        MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.maps");
        // A second window change to an unregistered package follows, and only one prompt may be
        // started in total.
        service.onAccessibilityEvent(event);
        event.setPackageName("com.other");
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(AutoOpenActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("com.maps", prompt.getStringExtra("package_name"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void okAppliesTheStoredMacroAndStartsTheAccessibilityService() {
        AutoOpenActivity a = open(1);
        consent(a);
        assertEquals("a.txt", new ScreenController(app).getMacroName());
        // Consent leaves the projection grant set and a.txt applied to ScreenController, and the
        // activity finishes.
        assertTrue(MediaProjectionState.getInstance().isGranted());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MyAccessibilityService.class.getName(), start.getComponent().getClassName());
        assertEquals("com.welrovio.service_start", start.getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void adbRunnersFindTheDevicesAndStartTheAdbService() throws Exception {
        // The faked device listing has a touch device reporting ABS_MT_POSITION_X and a key device
        // reporting the volume keys; they must end up as dev_name and dev_key_name.
        Services.fakeAdb("add device 1: /dev/input/event2\n  name: \"touch\"\n    ABS (0003): ABS_MT_POSITION_X\n"
                + "add device 2: /dev/input/event0\n    KEY (0001): KEY_VOLUMEDOWN KEY_VOLUMEUP");
        AutoOpenActivity a = open(3);
        consent(a);
        // Finishing is not immediate after consent on this path, so the test waits for it instead
        // of asserting at once.
        waitFor(a::isFinishing);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TouchMacroService.class.getName(), start.getComponent().getClassName());
        assertEquals("/dev/input/event2", start.getStringExtra("dev_name"));
        assertEquals("/dev/input/event0", start.getStringExtra("dev_key_name"));
    }

    @Test
    public void noDeviceGivesTheButtonsBackAndCancelForgetsTheApp() throws Exception {
        Services.fakeAdb("");
        AutoOpenActivity a = open(2);
        consent(a);
        // With no devices listed, the OK button becomes clickable again and no service is started;
        // cancel then deletes the mapping for com.maps.
        waitFor(() -> a.findViewById(R.id.btnAutoOpenOK).isClickable());
        assertNull(shadowOf(app).getNextStartedService());
        a.findViewById(R.id.btnAutoOpenCancel).performClick();
        assertNull(SettingsStore.getInstance().get("com.maps"));
        assertTrue(a.isFinishing());
    }
}
