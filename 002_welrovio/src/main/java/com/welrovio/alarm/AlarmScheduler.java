package com.welrovio.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import common.ServiceAction;
import e2.AlarmData;

/**
 * Arms the next start or stop of the enabled alarms with the AlarmManager: an exact alarm that
 * sends ALARM_FIRE to the alarm service with the time (hour*100+minute) and the flag (bit 0:
 * start, else stop). A stop is armed only while a started macro runs.
 */
public class AlarmScheduler {
    public static final String EXTRA_TIME = "alarm.time";
    public static final String EXTRA_FLAG = "alarm.flag";
    private final Context context;
    private List<AlarmData> alarms = new ArrayList<>();
    private boolean macroStarted;
    /** The time of the armed alarm, hour*100+minute. */
    public int nextAlarmTime;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    public void loadAlarms(Context context, boolean all) {
        alarms = new AlarmStore().loadAlarms(context, all);
    }

    public void setMacroStarted(boolean macroStarted) {
        this.macroStarted = macroStarted;
    }

    static int stopTime(AlarmData alarm) {
        int minutes = (alarm.startTime / 100) * 60 + alarm.startTime % 100 + alarm.uptime;
        return (minutes / 60 % 24) * 100 + minutes % 60;
    }

    /** The next moment a day's hhmm comes after now, in epoch ms. */
    static long nextOccurrence(int hhmm, long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, hhmm / 100);
        c.set(Calendar.MINUTE, hhmm % 100);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= now) c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /** Arms the earliest coming start (or stop); returns its time in epoch ms, 0 when none is left. */
    public long scheduleNext() {
        long now = System.currentTimeMillis();
        long next = 0;
        int flag = 0;
        for (AlarmData alarm : alarms) {
            if (!alarm.enabled) continue;
            long start = nextOccurrence(alarm.startTime, now);
            if (next == 0 || start < next) {
                next = start;
                nextAlarmTime = alarm.startTime;
                flag = 1;
            }
            long stop = nextOccurrence(stopTime(alarm), now);
            if (macroStarted && stop < next) {
                next = stop;
                nextAlarmTime = stopTime(alarm);
                flag = 0;
            }
        }
        if (next == 0) return 0;
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pending(
                new Intent(context, AlarmService.class).setAction(ServiceAction.ALARM_FIRE.getAction())
                        .putExtra(EXTRA_TIME, nextAlarmTime).putExtra(EXTRA_FLAG, flag)));
        return next;
    }

    private PendingIntent pending(Intent intent) {
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void cancelAlarms() {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pending(new Intent(context, AlarmService.class).setAction(ServiceAction.ALARM_FIRE.getAction())));
    }

    /** Bit 0 set: an alarm starts at the time, in out[0]; an alarm stopping then goes in out[1]. */
    public int findAlarms(int time, AlarmData[] out) {
        int flag = 0;
        for (AlarmData alarm : alarms) {
            if (!alarm.enabled) continue;
            if (alarm.startTime == time && out[0] == null) {
                out[0] = alarm;
                flag |= 1;
            }
            if (stopTime(alarm) == time && out[1] == null) out[1] = alarm;
        }
        return flag;
    }
}
