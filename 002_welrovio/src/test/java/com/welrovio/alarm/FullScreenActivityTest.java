/*
 * Robolectric tests of the alarm screen, of the alarm intents MyAccessibilityService handles, and
 * of AlarmReceiver's logging. The first test writes a one-alarm schedule, opens FullScreenActivity
 * with that alarm's line and checks the three service intents it sends, in order. It then replays
 * those intents on a service instance and follows the armed end alarm and the exit back to state
 * 1, and then the final stop.
 */
package com.welrovio.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.welrovio.touchmacro.AlarmReceiver;
import com.welrovio.touchmacro.pro.MyAccessibilityService;
import f2.ScreenController;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void alarmScreenStartsTheMacroAndItsEndStopsItBySchedule() throws Exception {
        // The alarm starts this minute, with uptime 30, enabled and not overlapping.
        String alarm = "a.txt|" + AlarmServiceTest.inMinutes(0) + "|30|true|false";
        Files.write(AlarmStore.file(app).toPath(), List.of(alarm));
        Robolectric.buildActivity(FullScreenActivity.class, new Intent().putExtra("alarm", alarm)).setup();
        // The screen stores the macro's file name, extension included, where ScreenController
        // reads it.
        assertEquals("a.txt", new ScreenController(app).getMacroName());
        for (String action : new String[]{"com.welrovio.service_start", "com.welrovio.service.alarm.start",
                "com.welrovio.service.alarm.play.start"}) {
            Intent sent = shadowOf(app).getNextStartedService();
            assertEquals(MyAccessibilityService.class.getName(), sent.getComponent().getClassName());
            assertEquals(action, sent.getAction());
        }

        MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        // The test sends the start intents itself, because the shadow application only records
        // services that are started; it does not run them.
        service.onStartCommand(new Intent("com.welrovio.service_start"), 0, 1);
        service.onStartCommand(new Intent("com.welrovio.service.alarm.start"), 0, 2);
        // After the alarm start, the sound title is the macro name without its extension and the
        // state is 6.
        assertEquals("a", service.soundSettings.title);
        assertEquals(6, service.state);
        Intent end = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.welrovio.alarm_fire", end.getAction());

        // Firing the armed end alarm makes the service send an alarm exit intent, which is fed
        // back to it by hand and returns the state to 1.
        service.onStartCommand(end, 0, 3);
        Intent exit = shadowOf(app).getNextStartedService();
        assertEquals("com.welrovio.service.alarm.exit", exit.getAction());
        service.onStartCommand(exit, 0, 4);
        assertEquals(1, service.state);

        // The alarm stop intent clears the sound title.
        service.onStartCommand(new Intent("com.welrovio.alarm_stop"), 0, 5);
        assertNull(service.soundSettings.title);
        service.onDestroy();
    }

    @Test
    public void alarmReceiverLogsItsActions() {
        app.sendBroadcast(new Intent("com.welrovio.delay_timer_expired").setClass(app, AlarmReceiver.class));
        app.sendBroadcast(new Intent("com.welrovio.record_status_alarm"));
        // Broadcasts are delivered only when the main looper runs; one is addressed to
        // AlarmReceiver by class and one by action alone, and both are expected to be logged, the
        // later one naming its action.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AlarmReceiver");
        assertEquals(2, logs.size());
        assertEquals("AlarmReceiver onReceive action=com.welrovio.record_status_alarm", logs.get(1).msg);
    }
}
