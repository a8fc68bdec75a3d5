/*
 * Tests the launcher screen: that the package's launch intent resolves to MainActivity, that each
 * settings button opens its screen, and how the service button behaves. The service button is
 * checked in three states: no accessibility service enabled, this app's accessibility service
 * enabled, and runner type 2 with TouchMacroService reported as running.
 */
package com.welrovio.touchmacro.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import androidx.preference.PreferenceManager;
import com.welrovio.hms.subscription.SubscriptionActivity;
import com.welrovio.touchmacro.AdvancedSettingsActivity;
import com.welrovio.touchmacro.TouchMacroService;
import com.welrovio.touchmacro.pro.overlay_view.OverlaySettingsActivity;
import f2.AppSettings;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Clicks a view and returns the activity it started, or null if it started none.
     */
    private static Intent tap(MainActivity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void launcherOpensEachScreenAndDrivesTheRunnersService() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Pairs of a button id and the activity class its click must start.
        Object[][] screens = {{R.id.btn_control_settings, SettingsControlActivity.class},
                {R.id.btn_overlay_settings, OverlaySettingsActivity.class}, {R.id.btn_advanced_settings, AdvancedSettingsActivity.class},
                {R.id.btn_schedules, AlarmSettingActivity.class}, {R.id.btn_auto_open, AutoOpenSettingActivity.class},
                {R.id.btn_usb_debugging, USBDebugSetupActivity.class}, {R.id.btn_subscription, SubscriptionActivity.class}};
        for (Object[] screen : screens) {
            assertEquals(((Class<?>) screen[1]).getName(), tap(a, (Integer) screen[0]).getComponent().getClassName());
        }

        // With no accessibility service enabled, the button opens the system accessibility
        // settings.
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", tap(a, R.id.btn_service).getAction());
        // The shadow AccessibilityManager is given an enabled list holding this app's
        // MyAccessibilityService, identified through its ResolveInfo; setResolveInfo is reached by
        // reflection because it is not public API.
        ServiceInfo service = new ServiceInfo();
        service.packageName = a.getPackageName();
        service.name = MyAccessibilityService.class.getName();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = service;
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(info, "setResolveInfo",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(ResolveInfo.class, resolve));
        shadowOf(a.getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(List.of(info));
        // Once the service is listed as enabled, the same button starts it with the start action
        // instead.
        a.findViewById(R.id.btn_service).performClick();
        Intent start = shadowOf(a).getNextStartedService();
        assertEquals(MyAccessibilityService.class.getName(), start.getComponent().getClassName());
        assertEquals("com.welrovio.service_start", start.getAction());

        // The runner type must be loaded into AppSettings and the static serviceState set before
        // the new MainActivity is set up, so that its button shows the stop label and a click
        // sends the stop action to TouchMacroService.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putInt("runner_type", 2).commit();
        AppSettings.load(a);
        TouchMacroService.serviceState = 2;
        MainActivity adb = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Button toggle = adb.findViewById(R.id.btn_service);
        assertEquals(adb.getString(R.string.stop_service), toggle.getText().toString());
        toggle.performClick();
        Intent stop = shadowOf(adb).getNextStartedService();
        assertEquals(TouchMacroService.class.getName(), stop.getComponent().getClassName());
        assertEquals("com.welrovio.service_stop", stop.getAction());
        // serviceState is static and outlives this test, so it is put back to 0.
        TouchMacroService.serviceState = 0;
    }
}
