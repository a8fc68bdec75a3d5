/*
 * Robolectric tests that drive MyAccessibilityService through onStartCommand intents and check its
 * state field, overlay windows, saved running flag, dialogs, toasts and dispatched gestures.
 * start() builds the service and sends the start intent. command() sends a numbered
 * projection-permission command and drains the main looper. macro() writes a macro file and
 * selects it, so the service picks it up on its next start. The @After hook destroys whichever
 * service a test stored in the field and releases the MediaProjectionState singleton, because a
 * projection intent set in one test would otherwise carry into the next.
 */
package com.welrovio.touchmacro.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Services.waitFor;
import static testing.Services.windows;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import f2.BackupFiles;
import f2.ScreenController;
import java.io.File;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import macro.MacroFileParser;
import macro.RepeatParser;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import player.PlayerTask;
import projection.MediaProjectionState;
import util.OverlayConfig;

@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityServiceTest {
    /**
     * Shared Robolectric application, used to query started activities, registered receivers and
     * string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start() or directly by a test so that stop() can destroy it; a service held only in a
     * local variable has to be destroyed by the test itself.
     */
    private MyAccessibilityService service;

    @After
    public void stop() {
        // Tests that fail before building a service leave the field null, so the guard avoids a
        // NullPointerException that would hide the real failure.
        if (service != null) service.onDestroy();
        MediaProjectionState.getInstance().release();
    }

    private MyAccessibilityService start() {
        // create() runs onCreate only; the start intent is sent separately with start id 1, as the
        // system would after creation.
        service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        service.onStartCommand(new Intent("com.welrovio.service_start"), 0, 1);
        return service;
    }

    private void command(int command) {
        // The extra "command" selects the action, and later calls in a test pass start id 2 or
        // higher. Idling the looper runs the dialogs and overlay changes the service posts, so
        // assertions see their effect.
        service.onStartCommand(new Intent("com.welrovio.service.media.projection.permission").putExtra("command", command), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void macro(String name, int repeat, String... events) throws Exception {
        // The first line is the parser header joined to the repeat count with '|'; for example,
        // macro("rec.txt", 1) with no events writes that single line.
        List<String> lines = new java.util.ArrayList<>(List.of(MacroFileParser.HEADER + "|" + repeat));
        lines.addAll(List.of(events));
        Files.write(new File(BackupFiles.macroDir, name).toPath(), lines);
        // Saving the name through ScreenController makes this file the current macro, which is
        // what the service loads.
        ScreenController current = new ScreenController(RuntimeEnvironment.getApplication());
        current.setMacroName(name);
        current.save();
    }

    private static void touch(View view, int action, int x, int y) {
        // Down time and event time are both "now" and meta state is 0. The event is recycled after
        // dispatch because obtain() takes it from a shared pool.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private static AlertDialog dialog() {
        // Casts the most recent dialog, so this throws ClassCastException if the latest one is not
        // an android.app.AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click runs the work that the button's listener posts before the caller
        // asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheControllerAndStopRemovesEverything() {
        start();
        assertTrue(MyAccessibilityService.isServiceActive());
        // The running flag is persisted on start and must be cleared again on stop.
        assertTrue(service.macroPrefs.wasRunning());
        assertTrue(windows().contains(service.overlayPanel.rootView));
        assertFalse(service.toolbar.isExpanded());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == service.screenReceiver));

        // A false "visibility" extra hides the controller panel without removing its window.
        service.onStartCommand(new Intent("com.welrovio.touchmacro.service.controller.visible").putExtra("visibility", false), 0, 2);
        assertEquals(View.GONE, service.overlayPanel.rootView.getVisibility());

        // Stopping nulls the panel, removes every window, clears the running flag and unregisters
        // the screen receiver.
        service.onStartCommand(new Intent("com.welrovio.service_stop"), 0, 3);
        assertNull(service.overlayPanel);
        assertTrue(windows().isEmpty());
        assertFalse(service.macroPrefs.wasRunning());
        assertFalse(MyAccessibilityService.isServiceActive());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver == service.screenReceiver));
    }

    /** A window manager that refuses the controller's window. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class RefusingWindowManager extends ShadowWindowManagerImpl {
        /**
         * Only the controller window, recognised by containing btn_play, is refused; dialogs still
         * reach the real shadow, which lets the two warnings show.
         */
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            if (view.findViewById(R.id.btn_play) != null) throw new WindowManager.BadTokenException("no token");
            super.addView(view, params);
        }
    }

    @Test
    @Config(shadows = RefusingWindowManager.class)
    public void refusedControllerShowsTheBatteryAndInstallDialogs() {
        service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        // When the controller window cannot be added, start reports START_NOT_STICKY and does not
        // mark the service as running.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent("com.welrovio.service_start"), 0, 1));
        assertFalse(service.macroPrefs.wasRunning());
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(2, shown.size());
        AlertDialog battery = (AlertDialog) shown.get(0);
        assertEquals(app.getString(R.string.wake_lock_error_message), shadowOf(battery).getMessage().toString());
        click(battery, DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity pops the queue, so the next call returns the intent started by
        // the install dialog.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app).getNextStartedActivity().getAction());
        AlertDialog install = (AlertDialog) shown.get(1);
        assertEquals(app.getString(R.string.play_store_warning), shadowOf(install).getMessage().toString());
        click(install, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void restartAfterACrashShowsTheLastExitReason() {
        service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        // A running flag left set from an earlier run, combined with a null intent as on a system
        // restart, is the situation in which the exit-reason dialog appears.
        service.macroPrefs.setRunning(true);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ShadowActivityManager sam = shadowOf(am);
        // One crash record for this package, with the description "boom" and timestamp 1000, which
        // the dialog message has to quote.
        sam.addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(app.getPackageName()).setReason(ApplicationExitInfo.REASON_CRASH)
                .setDescription("boom").setTimestamp(1000).build());

        // The first restart returns START_NOT_STICKY and clears the flag; with the flag cleared, a
        // second null intent returns START_STICKY.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
        assertFalse(service.macroPrefs.wasRunning());
        String message = shadowOf(dialog()).getMessage().toString();
        assertTrue(message, message.contains("Reason: Crash (Java)") && message.contains("Description: boom"));
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
    }

    @Test
    public void recordingTurnsEachCompletedInputIntoAnEventLine() throws Exception {
        macro("rec.txt", 1);
        start();
        // A held projection intent lets command 2 start recording at once, reaching state 3,
        // instead of asking for permission.
        MediaProjectionState.getInstance().setProjectionIntent(new Intent());
        command(2);
        assertEquals(3, service.state);
        assertEquals("Touch", ((android.widget.TextView) service.overlayPanel.rootView.findViewById(R.id.panel_label)).getText().toString());
        View input = service.pointerOverlay.rootView;
        // The 1.5 s idle before the touch becomes the tap's recorded delay, checked to within 0.05
        // s below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        touch(input, MotionEvent.ACTION_DOWN, 40, 50);
        // Holding for 100 ms gives the recorded tap a duration of 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(input, MotionEvent.ACTION_UP, 40, 50);
        // Each completed input is also passed on as one dispatched gesture.
        assertEquals(1, shadowOf(service).getGesturesDispatched().size());

        // Two clicks on the tool button move menuIndex to 2, and the next input is recorded with
        // index 2 as a Swipe.
        service.overlayPanel.rootView.findViewById(R.id.btn_tool).performClick();
        service.overlayPanel.rootView.findViewById(R.id.btn_tool).performClick();
        assertEquals(2, service.overlayPanel.menuIndex);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Down at (100,200), a move, then 300 ms later up at (300,400): the swipe ends at x2 = 300
        // and lasts 300.
        touch(input, MotionEvent.ACTION_DOWN, 100, 200);
        touch(input, MotionEvent.ACTION_MOVE, 150, 250);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(input, MotionEvent.ACTION_UP, 300, 400);

        // Stopping returns to state 1, removes the input overlay and writes the events to
        // macroPath, where RepeatParser reads them back.
        service.overlayPanel.rootView.findViewById(R.id.btn_stop).performClick();
        assertEquals(1, service.state);
        assertNull(service.pointerOverlay);
        List<String[]> events = new RepeatParser(service.macroPath).events;
        assertEquals(2, events.size());
        macro.RecordInfo tap = macro.RecordInfo.fromArray("", events.get(0));
        assertEquals("Tap", tap.type);
        assertEquals(40, tap.x);
        assertEquals(1.5F, tap.delay, 0.05F);
        assertEquals(100, tap.duration);
        macro.RecordInfo swipe = macro.RecordInfo.fromArray("", events.get(1));
        assertEquals("Swipe", swipe.type);
        assertEquals(300, swipe.x2);
        assertEquals(300, swipe.duration);
        assertEquals(2, swipe.index);

        // Stopping also leaves a discard prompt. The negative button keeps both events, and the
        // positive button empties the file.
        AlertDialog discard = dialog();
        assertEquals(app.getString(R.string.discard_current_macro), shadowOf(discard).getMessage().toString());
        click(discard, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, new RepeatParser(service.macroPath).events.size());
        click(discard, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new RepeatParser(service.macroPath).events.isEmpty());
    }

    @Test
    public void recordShowsTheInstructionsUntilTheirBoxTurnsThemOff() {
        // The first record click opens the instructions while they are enabled. Ticking the box
        // and pressing the record button turns them off, so the second click goes straight to the
        // permission activity.
        start();
        View record = service.overlayPanel.rootView.findViewById(R.id.btn_record);
        record.performClick();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordInstructionActivity.class.getName(), shown.getComponent().getClassName());
        RecordInstructionActivity instructions = Robolectric.buildActivity(RecordInstructionActivity.class, shown).setup().get();
        ((android.widget.CheckBox) instructions.findViewById(R.id.record_checkbox)).setChecked(true);
        instructions.findViewById(R.id.get_record_btn).performClick();

        record.performClick();
        assertEquals(ScreenRecordPermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void askedDescriptionNamesTheNewMacroBeforeRecording() {
        // With ask_description on, command 2 stays in state 1 and first shows a naming dialog.
        // Confirming "walk" starts recording, state 3, and selects "walk.txt".
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("ask_description", true).commit();
        start();
        MediaProjectionState.getInstance().setProjectionIntent(new Intent());
        command(2);
        assertEquals(1, service.state);
        AlertDialog ask = dialog();
        ((EditText) ask.findViewById(R.id.macro_name_input)).setText("walk");
        click(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, service.state);
        assertEquals("walk.txt", new ScreenController(app).getMacroName());
    }

    @Test
    public void playbackPerformsEveryEnabledEventForEachRepeat() throws Exception {
        // A repeat count of 2 and three events, one Tap, one Press and one Swipe, must come to
        // exactly four dispatched gestures, and the first of them has a single stroke.
        macro("play.txt", 2, "Tap|10|20|10|20|0.0|0|0|50|1000|5.0||1|true|false|false||",
                "Press|1|1|1|1|0.0|0|2|60|1000|5.0||2|false|false|false||",
                "Swipe|10|20|90|120|0.0|0|1|80|1000|5.0||3|true|false|false||");
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("show_touches", true).commit();
        start();
        MediaProjectionState.getInstance().setProjectionIntent(new Intent());
        // Sent without idling the looper, so state 2 and the injector are checked just after
        // playback begins.
        service.onStartCommand(new Intent("com.welrovio.service.media.projection.permission").putExtra("command", 1), 0, 2);
        assertEquals(2, service.state);
        assertNotNull(service.tapInjector);
        PlayerTask player = service.playerTask;
        // Waits up to 5 s for the player thread, then polls until the service has gone back to
        // state 1.
        player.join(5000);
        waitFor(() -> service.state == 1);
        assertEquals(4, shadowOf(service).getGesturesDispatched().size());
        assertEquals(1, shadowOf(service).getGesturesDispatched().get(0).description().getStrokeCount());
    }

    @Test
    public void emptyMacroShowsAToastAndStopsAgain() throws Exception {
        // A header-only file gives an empty_macro_data toast, no player task, state 1 and a
        // stopped foreground service.
        macro("empty.txt", 1);
        start();
        MediaProjectionState.getInstance().setProjectionIntent(new Intent());
        command(1);
        assertEquals(app.getString(R.string.empty_macro_data), ShadowToast.getTextOfLatestToast());
        assertEquals(1, service.state);
        assertNull(service.playerTask);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void connectedInputHelperReceivesTheGestures() throws Exception {
        // Port 0 binds any free port, and the 5 s timeout keeps accept() from blocking forever if
        // the service never connects.
        try (ServerSocket helper = new ServerSocket(0)) {
            helper.setSoTimeout(5000);
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putInt("input_port", helper.getLocalPort()).commit();
            macro("helper.txt", 1, "Tap|10|20|10|20|0.0|0|0|50|1000|5.0||1|true|false|false||");
            start();
            try (Socket peer = helper.accept()) {
                // Commands are sent only after the service has its sender, so the tap goes over
                // the socket.
                waitFor(() -> service.gestureSender != null);
                MediaProjectionState.getInstance().setProjectionIntent(new Intent());
                command(1);
                BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
                // The line carries the event's coordinates and a duration equal to the platform
                // tap timeout plus 100.
                assertEquals("tap 10 20 " + (android.view.ViewConfiguration.getTapTimeout() + 100), in.readLine());
            }
        }
    }

    @Test
    public void stopsReturnToIdleOrStopped() throws Exception {
        // A repeat count of 0 and a non-zero delay keep playback running long enough for the stop
        // paths to be exercised.
        macro("long.txt", 0, "Tap|10|20|10|20|5.0|0|0|50|1000|5.0||1|true|false|false||");
        start();
        MediaProjectionState.getInstance().setProjectionIntent(new Intent());
        command(1);
        assertEquals(2, service.state);
        // Command 1 sent again while playing leaves the state at 2.
        command(1);
        assertEquals(2, service.state);
        // The macro stop intent moves the service to state 6, and command 1 from there resumes
        // state 2.
        service.onStartCommand(new Intent("com.welrovio.service.macro.stop"), 0, 3);
        assertEquals(6, service.state);
        command(1);
        assertEquals(2, service.state);
        // These flags are static, so they are set just for the key event and reset right after it,
        // before the assertions, to keep them out of later tests.
        OverlayConfig.volumeKeyStop = true;
        OverlayConfig.volumeKeyPlay = true;
        // Clearing the queue means the null check below only sees activities started by the key
        // press.
        shadowOf(app).clearNextStartedActivities();
        service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        OverlayConfig.volumeKeyStop = false;
        OverlayConfig.volumeKeyPlay = false;
        assertEquals(1, service.state);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alarmStartSavesARecordingAndNeedsNoController() throws Exception {
        // An alarm start on a service that never got the start intent still reaches state 6; the
        // controller-visibility intent must not fail without a panel.
        MyAccessibilityService bare = Robolectric.buildService(MyAccessibilityService.class).create().get();
        bare.onStartCommand(new Intent("com.welrovio.service.alarm.start"), 0, 1);
        bare.onStartCommand(new Intent("com.welrovio.touchmacro.service.controller.visible"), 0, 2);
        assertEquals(6, bare.state);
        // This instance is not held in the field, so stop() would not destroy it.
        bare.onDestroy();

        macro("rec.txt", 1);
        start();
        MediaProjectionState.getInstance().setProjectionIntent(new Intent());
        command(2);
        assertEquals(3, service.state);
        // An alarm start during recording ends it in state 6, drops the parser and shows the
        // discard prompt for the saved recording.
        service.onStartCommand(new Intent("com.welrovio.service.alarm.start"), 0, 3);
        assertEquals(6, service.state);
        assertNull(service.repeatParser);
        assertEquals(app.getString(R.string.discard_current_macro), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void macroViewFileChoiceRecordInfoAndIdleCommands() throws Exception {
        macro("a.txt", 3, "Tap|10|20|10|20|0.0|0|0|50|1000|5.0||1|true|false|false||");
        macro("b.txt", 1);
        service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        // Before start, commands 4 and 5 do nothing visible and create no panel.
        command(4);
        command(5);
        assertNull(service.overlayPanel);

        start();
        MediaProjectionState.getInstance().setProjectionIntent(new Intent());
        // After start, command 4 checks the macro-view box, expands the toolbar and starts
        // capture.
        command(4);
        assertTrue(service.overlayPanel.macroViewCheck.isChecked());
        assertTrue(service.toolbar.isExpanded());
        assertTrue(MediaProjectionState.getInstance().isCapturing());
        // Command 7 must leave the foreground service running.
        command(7);
        assertFalse(shadowOf(service).isForegroundStopped());

        // Command 5 lists the macro files; picking item 0 selects a.txt, which also makes it the
        // title of the record-info dialog.
        command(5);
        shadowOf(dialog().getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a.txt", new ScreenController(app).getMacroName());

        service.onStartCommand(new Intent("com.welrovio.service.screen.record.info"), 0, 3);
        assertEquals("a.txt", shadowOf(dialog()).getTitle().toString());

        // Unchecking the box collapses the toolbar and stops the foreground service.
        service.overlayPanel.macroViewCheck.setChecked(false);
        assertFalse(service.toolbar.isExpanded());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
