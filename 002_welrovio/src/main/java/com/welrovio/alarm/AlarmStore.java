package com.welrovio.alarm;

import android.content.Context;
import android.content.Intent;


import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import common.ServiceAction;
import e2.AlarmData;
import schedule.AlarmSerializer;

/**
 * The saved alarms, one per line of the app's alarm file. Saving hands them to the alarm
 * service, which arms the next one, or stops it when none is enabled.
 */
public class AlarmStore {
    private List<AlarmData> alarms;

    /** "9:05" for 905. */
    public static String formatTime(int hhmm) {
        return String.format(Locale.US, "%d:%02d", hhmm / 100, hhmm % 100);
    }

    static File file(Context context) {
        return new File(context.getFilesDir(), "alarms.txt");
    }

    /** all: every alarm; otherwise only the enabled ones. */
    public List<AlarmData> loadAlarms(Context context, boolean all) {
        alarms = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(file(context).toPath(), StandardCharsets.UTF_8)) {
                AlarmData alarm = AlarmSerializer.deserialize(line);
                if (all || alarm.enabled) alarms.add(alarm);
            }
        } catch (IOException ignored) {
            // no alarm is saved yet
        }
        return alarms;
    }

    public void saveAlarms(Context context, List<AlarmData> alarms) {
        List<String> lines = new ArrayList<>();
        boolean enabled = false;
        for (AlarmData alarm : alarms) {
            lines.add(AlarmSerializer.serialize(alarm));
            enabled |= alarm.enabled;
        }
        try {
            Files.write(file(context).toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return;
        }
        Intent service = new Intent(context, AlarmService.class);
        if (enabled) {
            context.startForegroundService(service.setAction(ServiceAction.ALARM_SETUP.getAction()));
        } else {
            context.stopService(service);
        }
    }

    public void release() {
        alarms = null;
    }
}
