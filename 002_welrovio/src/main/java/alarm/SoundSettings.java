package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.welrovio.alarm.AlarmStore;

import java.util.Calendar;

import e2.AlarmData;
import f2.ScreenController;
import macro.MacroFile;

/**
 * A macro service's schedule controller. At an alarm's start ("alarm_start") it finds the alarm
 * that runs now, exposes its macro's title and file and arms the end of its uptime; when that
 * end comes ("alarm_fire") the service is told to stop the macro "by schedule"
 * (service.alarm.exit). "alarm_setup" arms the end again and "alarm_stop" drops it.
 */
public class SoundSettings {
    public Object title;
    public Object macroFile;
    private AlarmData alarm;

    /** kind: the one case the services use (4). */
    public SoundSettings(int kind) {
    }

    public void handle(Service service, Intent intent, String touchDevice, String keyDevice) {
        switch (String.valueOf(intent.getAction())) {
            case "com.welrovio.alarm_start":
                alarm = running(service);
                if (alarm == null) return;
                title = alarm.macroName;
                macroFile = new MacroFile(alarm.macroFile);
                armEnd(service);
                break;
            case "com.welrovio.alarm_setup":
                if (alarm != null) armEnd(service);
                break;
            case "com.welrovio.alarm_fire":
                service.startService(new Intent(service, service.getClass()).setAction("com.welrovio.service.alarm.exit"));
                break;
            case "com.welrovio.alarm_stop":
                stop(service);
                break;
            default:
                break;
        }
    }

    /** The enabled alarm for the current macro whose run covers the present minute. */
    static AlarmData running(Context context) {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        String current = new ScreenController(context).getMacroName();
        for (AlarmData a : new AlarmStore().loadAlarms(context, false)) {
            int start = a.startTime / 100 * 60 + a.startTime % 100;
            if (a.macroFile.equals(current) && minute >= start && minute < start + a.uptime) return a;
        }
        return null;
    }

    private static PendingIntent end(Service service) {
        return PendingIntent.getService(service, 1, new Intent(service, service.getClass()).setAction("com.welrovio.alarm_fire"),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void armEnd(Service service) {
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, alarm.startTime / 100);
        end.set(Calendar.MINUTE, alarm.startTime % 100);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        end.add(Calendar.MINUTE, alarm.uptime);
        ((AlarmManager) service.getSystemService(Context.ALARM_SERVICE))
                .setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, end.getTimeInMillis(), end(service));
    }

    /** Drops the armed end and the scheduled macro. */
    public void stop(Context context) {
        if (context instanceof Service) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(end((Service) context));
        }
        alarm = null;
        title = null;
        macroFile = null;
    }
}
