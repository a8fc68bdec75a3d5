/*
 * Shows the alarm screen and starts the scheduled macro. The alarm arrives serialized in the
 * "alarm" extra, and its macro file is saved as the current macro. The service of the runner type
 * is started if it is not already active, and is then sent the alarm start and play start actions.
 */
package com.welrovio.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrovio.touchmacro.TouchMacroService;
import com.welrovio.touchmacro.pro.MyAccessibilityService;
import com.welrovio.touchmacro.pro.R;

import common.ServiceAction;
import e2.AlarmData;
import f2.AppSettings;
import f2.ScreenController;
import schedule.AlarmSerializer;

/**
 * The alarm screen, shown over the lock screen: it names the scheduled macro and starts it on
 * the service of the runner type.
 */
public class FullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_alarm);
        findViewById(R.id.alarm_close).setOnClickListener(v -> finish());
        String serialized = getIntent().getStringExtra("alarm");
        // Without the extra the screen only offers its close button.
        if (serialized == null) return;
        AlarmData alarm = AlarmSerializer.deserialize(serialized);
        ((TextView) findViewById(R.id.alarm_macro)).setText(alarm.macroName);
        ((TextView) findViewById(R.id.alarm_time)).setText(AlarmStore.formatTime(alarm.startTime));
        ScreenController current = new ScreenController(this);
        // SoundSettings.running matches alarms against this saved name, so the save must precede
        // the actions below.
        current.setMacroName(alarm.macroFile);
        current.save();

        // runnerType 1 selects the accessibility service; any other value selects the adb service.
        boolean accessibility = AppSettings.runnerType == 1;
        Class<?> service = accessibility ? MyAccessibilityService.class : TouchMacroService.class;
        if (accessibility ? !MyAccessibilityService.isServiceActive() : !TouchMacroService.isServiceActive()) {
            Intent start = new Intent(this, service).setAction(ServiceAction.SERVICE_START.getAction());
            // When a device name was passed, all of this intent's extras go along to the starting
            // service.
            if (getIntent().getStringExtra("dev_name") != null) start.putExtras(getIntent());
            startService(start);
        }
        // Sent in this order, so the alarm start reaches the service before the play start.
        startService(new Intent(this, service).setAction("com.welrovio.service.alarm.start"));
        startService(new Intent(this, service).setAction("com.welrovio.service.alarm.play.start"));
    }
}
