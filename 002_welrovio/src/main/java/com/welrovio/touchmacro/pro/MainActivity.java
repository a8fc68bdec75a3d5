/*
 * Serves as the app's first screen. SCREENS ties each button to the activity it opens. The service
 * button starts or stops the service chosen by AppSettings.runnerType, and onResume refreshes its
 * label and whether it can be pressed. For the accessibility service, the button first sends the
 * user to the system's accessibility settings until that service is turned on there.
 */
package com.welrovio.touchmacro.pro;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.welrovio.hms.subscription.SubscriptionActivity;
import com.welrovio.touchmacro.AdvancedSettingsActivity;
import com.welrovio.touchmacro.TouchMacroService;
import com.welrovio.touchmacro.pro.overlay_view.OverlaySettingsActivity;

import common.ServiceAction;
import f2.AppSettings;

/**
 * The app's start: starts or stops the macro service of the runner type, and opens the screens
 * that nothing else opens.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Each entry is a button's view id followed by the activity class it opens.
     */
    private static final Object[][] SCREENS = {
            {R.id.btn_control_settings, SettingsControlActivity.class},
            {R.id.btn_overlay_settings, OverlaySettingsActivity.class},
            {R.id.btn_advanced_settings, AdvancedSettingsActivity.class},
            {R.id.btn_schedules, AlarmSettingActivity.class},
            {R.id.btn_auto_open, AutoOpenSettingActivity.class},
            {R.id.btn_usb_debugging, USBDebugSetupActivity.class},
            {R.id.btn_subscription, SubscriptionActivity.class},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (Object[] screen : SCREENS) {
            // Each listener captures its own entry, so each button opens its own screen.
            findViewById((Integer) screen[0]).setOnClickListener(v -> startActivity(new Intent(this, (Class<?>) screen[1])));
        }
        findViewById(R.id.btn_service).setOnClickListener(this::toggleService);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Button service = findViewById(R.id.btn_service);
        // With runnerType 0 no service is chosen and the button cannot be pressed.
        service.setEnabled(AppSettings.runnerType != 0);
        // Refreshed on each resume, so the label follows a start or stop made elsewhere.
        service.setText(running() ? R.string.stop_service : R.string.start_service);
    }

    private boolean running() {
        // Any runnerType other than 1 reads the adb service's state.
        return AppSettings.runnerType == 1 ? MyAccessibilityService.isServiceActive() : TouchMacroService.isServiceActive();
    }

    /** The accessibility service runs only once the user has turned it on in the system settings. */
    private boolean accessibilityEnabled() {
        AccessibilityManager manager = getSystemService(AccessibilityManager.class);
        for (AccessibilityServiceInfo info : manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
            // Matched by class name against the services the user has turned on.
            if (info.getResolveInfo().serviceInfo.name.equals(MyAccessibilityService.class.getName())) return true;
        }
        return false;
    }

    private void toggleService(View view) {
        // Until the service is turned on, no start or stop is sent.
        if (AppSettings.runnerType == 1 && !accessibilityEnabled()) {
            startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
            return;
        }
        Class<?> service = AppSettings.runnerType == 1 ? MyAccessibilityService.class : TouchMacroService.class;
        // Stop when running, else start; the action is sent to the service rather than started or
        // stopped directly.
        ServiceAction action = running() ? ServiceAction.SERVICE_STOP : ServiceAction.SERVICE_START;
        startService(new Intent(this, service).setAction(action.getAction()));
    }
}
