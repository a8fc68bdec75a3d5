/*
 * Runs TouchMacroService under Robolectric with a device set up for each test: an adb whose calls
 * are logged to a file, and a named pipe saved as the touch device in the play_suspend
 * preferences. Tests start the service, then send numbered commands through onStartCommand with
 * the media projection permission action. They check the state field, the overlay windows and
 * threads, and the logged adb calls. Recording reads input events the test writes to the pipe, and
 * playback turns a macro file into adb input shell calls. Stopping removes the windows and the
 * watchdog and kills the adb server.
 */
package com.welrovio.touchmacro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Services.waitFor;
import static testing.Services.windows;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.welrovio.touchmacro.pro.R;
import f2.BackupFiles;
import f2.ScreenController;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import macro.MacroFileParser;
import macro.RecordInfo;
import macro.RepeatParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import projection.MediaProjectionState;
import util.OverlayConfig;

@RunWith(RobolectricTestRunner.class)
public class TouchMacroServiceTest {
    /**
     * Robolectric application used for preferences, files and the record of started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File adbLog;
    private File touchDevice;
    private TouchMacroService service;

    /** The device: a fake adb that logs what it is asked, and a touch device the test writes. */
    @Before
    public void device() throws Exception {
        adbLog = testing.Services.fakeAdb("");
        touchDevice = new File(app.getCacheDir(), "event2");
        // mkfifo makes a named pipe, so a reader that opens it waits until a writer opens it too.
        // This needs a mkfifo command on the host that runs the tests.
        new ProcessBuilder("mkfifo", touchDevice.getPath()).start().waitFor();
        // commit writes synchronously, unlike apply, so the path is stored before the service
        // starts.
        app.getSharedPreferences("play_suspend", Context.MODE_PRIVATE).edit()
                .putString("touch_device", touchDevice.getPath()).commit();
    }

    @After
    public void stop() throws Exception {
        // Only a running service is stopped. Opening and closing the pipe for writing first lets a
        // reader waiting on it see a writer and then end of file.
        if (service != null && TouchMacroService.isServiceActive()) {
            new RandomAccessFile(touchDevice, "rw").close();
            service.onStartCommand(new Intent("com.welrovio.service_stop"), 0, 9);
        }
        // Projection state and captureMode are static, so they are reset here or they would carry
        // over into the next test.
        MediaProjectionState.getInstance().release();
        OverlayConfig.captureMode = 0;
    }

    /**
     * Creates the service, sends the start action, then stores a projection intent in the shared
     * projection state before any command is sent.
     */
    private void start() {
        service = Robolectric.buildService(TouchMacroService.class).create().get();
        service.onStartCommand(new Intent("com.welrovio.service_start"), 0, 1);
        MediaProjectionState.getInstance().setProjectionIntent(new Intent());
    }

    /**
     * Sends a numbered command with the permission action. Idling then runs any dialogs or posted
     * work the command sets off.
     */
    private void command(int command) {
        service.onStartCommand(new Intent("com.welrovio.service.media.projection.permission").putExtra("command", command), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds 24 bytes in the layout of a 64-bit Linux input_event: two zeroed 8-byte time fields,
     * a 2-byte type, a 2-byte code and a 4-byte value, little-endian.
     */
    private static byte[] event(int type, int code, int value) {
        return ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(0).putLong(0).putShort((short) type).putShort((short) code).putInt(value).array();
    }

    private String adbCalls() throws Exception {
        // Without any calls there is no log file, so an empty string is returned instead of an
        // exception.
        return adbLog.exists() ? Files.readString(adbLog.toPath()) : "";
    }

    @Test
    public void startShowsTheControllerAndStopTearsDownAndKillsTheAdbServer() throws Exception {
        // captureMode is set before start so the service sees it. The after-test hook resets it to
        // 0.
        OverlayConfig.captureMode = 4;
        start();
        assertTrue(TouchMacroService.isServiceActive());
        assertTrue(service.settings.wasRunning());
        assertTrue(windows().contains(service.overlayWindow.rootView));
        assertFalse(service.overlayPanel.isExpanded());
        assertTrue(service.screenThread.isAlive());
        // A second start must leave the screen thread running.
        service.onStartCommand(new Intent("com.welrovio.service_start"), 0, 3);
        assertTrue(service.screenThread.isAlive());
        // The watchdog comes up on its own thread, so the test polls for it with waitFor instead
        // of checking at once.
        waitFor(() -> service.watchdog.isAlive());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == service.commandReceiver));

        // Opens and closes the pipe before stopping, as the after-test hook does, so a reader
        // waiting on it can go on.
        new RandomAccessFile(touchDevice, "rw").close();
        service.onStartCommand(new Intent("com.welrovio.service_stop"), 0, 2);
        assertFalse(TouchMacroService.isServiceActive());
        assertNull(service.overlayWindow);
        assertTrue(windows().isEmpty());
        assertNull(service.watchdog);
        assertFalse(service.settings.wasRunning());
        // Stopping asks adb to kill its server, so kill-server must show up in the logged calls.
        assertTrue(adbCalls().contains("kill-server"));
    }

    @Test
    public void withoutItsStartTheServiceTakesAlarmsAndStopsAfterARestart() {
        // Built without the start action, the service still takes the alarm and visibility intents
        // and ends with state 6.
        service = Robolectric.buildService(TouchMacroService.class).create().get();
        service.onStartCommand(new Intent("com.welrovio.service.alarm.start"), 0, 1);
        service.onStartCommand(new Intent("com.welrovio.touchmacro.service.controller.visible"), 0, 2);
        assertEquals(6, service.state);

        // With the running flag set, a null intent, which Android passes when it restarts a sticky
        // service, starts the service again.
        service.settings.setRunning(true);
        service.onStartCommand(null, 0, 3);
        assertTrue(TouchMacroService.isServiceActive());
        service.onStartCommand(new Intent("com.welrovio.service_stop"), 0, 4);
        assertFalse(TouchMacroService.isServiceActive());
        assertNull(service.overlayWindow);
    }

    @Test
    public void alarmStartSavesARecording() {
        start();
        // Command 2 opens a choice dialog. Item 0 starts recording and sets state 3.
        command(2);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, service.state);
        // An alarm start during recording ends it: macro becomes null, state becomes 6 and the
        // saved dialog appears.
        service.onStartCommand(new Intent("com.welrovio.service.alarm.start"), 0, 3);
        assertEquals(6, service.state);
        assertNull(service.macro);
        assertEquals(app.getString(R.string.dialog_record_saved), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void recordingTakesTheWatchdogsTouchesAndSavesThemOnStop() throws Exception {
        // A header-only rec.txt is made the current macro through ScreenController before start,
        // so the recording is saved into it.
        Files.write(new File(BackupFiles.macroDir, "rec.txt").toPath(), List.of(MacroFileParser.HEADER + "|1"));
        ScreenController current = new ScreenController(app);
        current.setMacroName("rec.txt");
        current.save();
        start();
        command(2);
        AlertDialog mode = (AlertDialog) ShadowDialog.getLatestDialog();
        // The mode dialog offers two choices, and item 0 is used to record.
        assertEquals(2, mode.getListView().getAdapter().getCount());
        shadowOf(mode.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, service.state);

        // The six events written to the pipe the service reads are expected to produce exactly one
        // Tap at 100, 200.
        try (RandomAccessFile touch = new RandomAccessFile(touchDevice, "rw")) {
            touch.write(event(1, 0x14a, 1));
            touch.write(event(3, 0x35, 100));
            touch.write(event(3, 0x36, 200));
            touch.write(event(0, 0, 0));
            touch.write(event(1, 0x14a, 0));
            touch.write(event(0, 0, 0));
        }
        // Events are read on another thread, so the test waits until one has been added.
        waitFor(() -> service.macro.events.size() == 1);
        RecordInfo tap = RecordInfo.fromArray("", service.macro.events.get(0));
        assertEquals("Tap", tap.type);
        assertEquals(100, tap.x);
        assertEquals(200, tap.y);

        // The overlay's stop button ends recording, sets state 1 and writes the single event to
        // rec.txt.
        service.overlayWindow.rootView.findViewById(R.id.btn_stop).performClick();
        assertEquals(1, service.state);
        String path = new File(BackupFiles.macroDir, "rec.txt").getPath();
        assertEquals(1, new RepeatParser(path).events.size());
        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_record_saved), shadowOf(saved).getMessage().toString());
        // Confirming the saved dialog empties the file again and starts
        // ScreenRecordPermissionActivity with command 2.
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new RepeatParser(path).events.isEmpty());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(com.welrovio.touchmacro.pro.ScreenRecordPermissionActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(2, again.getIntExtra("command", 0));
    }

    @Test
    public void playbackSendsEachEventToTheDeviceAndStopsAtTheEnd() throws Exception {
        // The tests rely on the tap at 10, 20 and the swipe from 10, 20 to 90, 120, whose 80 shows
        // up as the last swipe argument.
        Files.write(new File(BackupFiles.macroDir, "play.txt").toPath(), List.of(MacroFileParser.HEADER + "|1",
                "Tap|10|20|10|20|0.0|0|0|50|1000|5.0||1|true|false|false||",
                "Swipe|10|20|90|120|0.0|0|1|80|1000|5.0||2|true|false|false||"));
        ScreenController current = new ScreenController(app);
        current.setMacroName("play.txt");
        current.save();
        start();
        command(1);
        // Command 1 starts playback on playerThread with state 2. The state goes back to 1 when
        // the macro ends, and the test waits for that.
        assertEquals(2, service.state);
        assertNotNull(service.playerThread);
        waitFor(() -> service.state == 1);
        String calls = adbCalls();
        // Passing the log as the message prints every adb call if the expected one is missing.
        assertTrue(calls, calls.contains("shell input tap 10 20\n"));
        assertTrue(calls, calls.contains("shell input swipe 10 20 90 120 80\n"));
    }

    @Test
    public void macroViewAndFileChoice() throws Exception {
        Files.write(new File(BackupFiles.macroDir, "a.txt").toPath(), List.of(MacroFileParser.HEADER + "|1"));
        start();
        // Command 4 checks the macro view box, expands the panel and starts capturing.
        command(4);
        assertTrue(service.overlayWindow.macroViewCheck.isChecked());
        assertTrue(service.overlayPanel.isExpanded());
        assertTrue(MediaProjectionState.getInstance().isCapturing());
        // Command 5 lists macro files. Picking item 0 makes a.txt the current macro, which a new
        // ScreenController reads back.
        command(5);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals("a.txt", new ScreenController(app).getMacroName());
        service.overlayWindow.macroViewCheck.setChecked(false);
        // Unchecking the macro view box should collapse the panel.
        assertEquals(View.GONE, service.overlayPanel.isExpanded() ? View.VISIBLE : View.GONE);
    }
}
