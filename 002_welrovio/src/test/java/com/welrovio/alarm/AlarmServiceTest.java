/*
 * Robolectric tests that drive AlarmService through its intents, using a schedule file written
 * straight to AlarmStore's path. They check what the service arms in the shadow AlarmManager, what
 * it starts and which notifications it posts. The first test follows one alarm from service
 * creation, through its start firing and its stop firing, to an emptied schedule. The second ends
 * the schedule with the notification's end broadcast and with a service stop intent.
 */
package com.welrovio.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.welrovio.touchmacro.pro.MyAccessibilityService;
import com.welrovio.touchmacro.pro.R;
import e2.AlarmData;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import schedule.AlarmSerializer;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** hour*100+minute, minutes from now. */
    static int inMinutes(int minutes) {
        // Example: at 23:50, inMinutes(20) gives 10, for 00:10, because the calendar rolls over
        // the day and only the hour and minute are kept.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
    }

    private ShadowAlarmManager.ScheduledAlarm armed() {
        // peekNextScheduledAlarm returns the earliest alarm still set, or null when none is; the
        // second test relies on the null.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    private Intent armedIntent() {
        // The saved intent inside the alarm's PendingIntent shows which time and flag the next
        // firing will carry.
        return shadowOf(armed().operation).getSavedIntent();
    }

    private static Intent fire(int time, int flag) {
        // Builds the same intent the armed alarm would deliver, so the tests can fire it at once
        // instead of waiting.
        return new Intent("com.welrovio.alarm_fire").putExtra(AlarmScheduler.EXTRA_TIME, time).putExtra(AlarmScheduler.EXTRA_FLAG, flag);
    }

    @Test
    public void armsTheNextStartThenItsStopAndHandsThemOn() throws Exception {
        // Alarm a is enabled and started a minute ago; b is disabled and two hours ahead. Both
        // lines go through serialize, so the file holds exactly the format AlarmStore reads, and
        // a's start is expected to be armed with flag 1.
        int start = inMinutes(-1);
        AlarmData alarm = AlarmSerializer.deserialize("a.txt|" + start + "|30|true|false");
        Files.write(AlarmStore.file(app).toPath(), List.of(AlarmSerializer.serialize(alarm),
                AlarmSerializer.serialize(AlarmSerializer.deserialize("b.txt|" + inMinutes(120) + "|5|false|false"))));
        ServiceController<AlarmService> c = Robolectric.buildService(AlarmService.class).create();
        AlarmService service = c.get();
        assertEquals("com.welrovio.alarm_fire", armedIntent().getAction());
        assertEquals(start, armedIntent().getIntExtra(AlarmScheduler.EXTRA_TIME, 0));
        assertEquals(1, armedIntent().getIntExtra(AlarmScheduler.EXTRA_FLAG, 0));
        // The trigger time is compared with AlarmScheduler's own nextOccurrence for the same
        // start, so the test does not restate how that time is computed.
        assertEquals(AlarmScheduler.nextOccurrence(start, System.currentTimeMillis()), armed().triggerAtTime);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 9000 is titled with the schedule string and the macro name without its
        // extension.
        assertEquals(app.getString(R.string.schedule) + " - a",
                shadowOf(nm).getNotification(9000).extras.getString(Notification.EXTRA_TITLE));

        // With the screen reported off, firing the start is expected to open FullScreenActivity
        // with the serialized alarm and to post notification 9001 titled with the macro name.
        shadowOf((android.os.PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        service.onStartCommand(fire(start, 1), 0, 1);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(AlarmSerializer.serialize(alarm), screen.getStringExtra("alarm"));
        assertEquals("a", shadowOf(nm).getNotification(9001).extras.getString(Notification.EXTRA_TITLE));
        // After the start fires, the next armed alarm is that alarm's stop time with flag 0.
        int stop = AlarmScheduler.stopTime(alarm);
        assertEquals(stop, armedIntent().getIntExtra(AlarmScheduler.EXTRA_TIME, 0));
        assertEquals(0, armedIntent().getIntExtra(AlarmScheduler.EXTRA_FLAG, 1));

        service.onStartCommand(fire(stop, 0), 0, 2);
        Intent macroStop = shadowOf(app).getNextStartedService();
        while (!"com.welrovio.service.macro.stop".equals(macroStop.getAction())) macroStop = shadowOf(app).getNextStartedService();
        assertEquals(MyAccessibilityService.class.getName(), macroStop.getComponent().getClassName());
        // Once the stop fires, the start time is armed again.
        assertEquals(start, armedIntent().getIntExtra(AlarmScheduler.EXTRA_TIME, 0));

        // With the schedule emptied, the next firing must stop the service, still send the macro
        // stop and log under the service's tag.
        Files.write(AlarmStore.file(app).toPath(), List.of());
        service.onStartCommand(fire(stop, 0), 0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("com.welrovio.service.macro.stop", shadowOf(app).getNextStartedService().getAction());
        assertTrue(ShadowLog.getLogsForTag("AlarmService").size() > 0);
        // The wake lock is checked only after a minute of clock time has passed, and it must no
        // longer be held by then.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(1));
        assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void endButtonAndServiceStopEndTheSchedule() throws Exception {
        Files.write(AlarmStore.file(app).toPath(), List.of("a.txt|" + inMinutes(30) + "|10|true|false"));
        AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
        app.sendBroadcast(new Intent("com.example.touchmacro.notification.alarm.end"));
        // The end action arrives as a broadcast, so the main looper has to run before the receiver
        // acts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());

        AlarmService other = Robolectric.buildService(AlarmService.class).create().get();
        // A service stop intent also makes the service stop itself, and afterwards no alarm is
        // left armed.
        other.onStartCommand(new Intent("com.welrovio.service_stop"), 0, 1);
        assertTrue(shadowOf(other).isStoppedBySelf());
        assertEquals(null, armed());
    }
}
