/*
 * Runs the touch-macro service as an accessibility service that records, plays back and shows
 * macros through floating overlay windows. onStartCommand receives action intents and routes each
 * one to startRecording, startPlayback, stopPlayback, stopRecording or the alarm handlers. Those
 * methods move the shared state field between its values and mirror each change into overlayPanel
 * and toolbar. They also claim or release MediaProjectionState for the recorder or the player.
 * Taps and swipes go out through gestureSender when it is connected, and through dispatchGesture
 * otherwise. updateOverlay(true) must run, via the start action, before the overlay-dependent
 * commands can reach a panel.
 */
package com.welrovio.touchmacro.pro;

import alarm.SoundSettings;

import listener.OverlayListener;

import host.OverlayHost;

import util.SettingsStore;
import macro.RepeatParser;
import macro.MacroPrefs;

import messaging.MessageHandler;

import actions.ActionListener;
import actions.DialogAction;
import actions.ScreenReceiver;

import views.ViewListener;

import player.ScreenCallback;
import player.DialogClick;
import player.PlayerTask;
import player.WorkerTask;

import projection.MediaProjectionOwner;
import projection.MediaProjectionState;

import overlay.OverlayPanel;
import overlay.ToolbarController;
import overlay.InjectTask;
import overlay.TapInjector;
import overlay.PointerOverlay;
import overlay.OverlayHandle;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ApplicationExitInfo;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import util.SecurityCheck;
import util.DialogUtils;
import util.OverlayConfig;

import com.welrovio.touchmacro.ServiceJNI;
import com.welrovio.touchmacro.TouchMacroService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import callback.PlayerCallback;

import gesture.GestureSender;
import gesture.GestureBuilder;

import player.MotionInjector;
import player.EventPump;

import macro.MacroFile;
import com.welrovio.database.MacroInfo;


public class MyAccessibilityService extends AccessibilityService {
    /**
     * Static, so the mode survives across instances and can be read by isServiceActive without a
     * service reference; only 0 and 2 are ever assigned here, by the start, stop, restart and
     * destroy paths.
     */
    public static int serviceMode = 0;
    private static final int SERVICE_MODE_DISABLED = 0;
    private static final int SERVICE_MODE_FULL = 2;

    /**
     * True only after the start action has set full mode and before a stop, a crash restart or
     * onDestroy resets it.
     */
    public static boolean isServiceActive () {
        return serviceMode == SERVICE_MODE_FULL;
    }

    // macro player
    public PlayerTask playerTask;
    /**
     * Parser for the current macro file: built by startRecording or startPlayback, and finished,
     * closed and cleared by stopRecording when a recording ends.
     */
    public RepeatParser repeatParser = null;
    public MacroPrefs macroPrefs = null;

    /**
     * Draws touch feedback during playback; created in startPlayback only when showTouches is on,
     * and removed from the window manager and nulled by both stop paths.
     */
    public TapInjector tapInjector;

    /**
     * Answers whether the service is idle enough to drop its foreground notification: no
     * keep-foreground setting, no active capture, state 1 and the macro-view toggle off; callers
     * use it before stopForegroundNotification.
     */
    public final boolean canStartRecording() {
        if (OverlayConfig.keepForeground) return false;
        if (MediaProjectionState.getInstance().isCapturing()) return false;
        if (this.state != 1) return false;
        OverlayPanel panel = this.overlayPanel;
        if (panel != null && panel.macroViewCheck.isChecked()) return false;
        return true;
    }

    /**
     * Loads the preferences first so later steps see current settings, then builds the motion
     * injector and starts the native layer. Finally it stamps the keep-alive time and creates the
     * sound settings.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        appContext = this;
        OverlayConfig.load(this);//load prefs.

        // Cleared on every create so readiness from an earlier instance is not carried over.
        OverlayConfig.serviceReady = false;//reset.

        // The false flag is passed through as given; macroPrefs must exist before onStartCommand,
        // which reads wasRunning and setRunning from it.
        macroPrefs = new MacroPrefs(this, false);

        // Preallocates 16 pointer property and coordinate slots so injection reuses objects
        // instead of allocating per event; pointerCount 0 and downTime 0 mark that no pointer is
        // down yet.
        MotionInjector pinjector = new MotionInjector();
        pinjector.pointerProperties = new MotionEvent.PointerProperties[16];
        pinjector.pointerCoords = new MotionEvent.PointerCoords[16];
        pinjector.pointerCount = 0;
        pinjector.downTime = 0L;
        new ConditionVariable();
        pinjector.condition = new ConditionVariable();
        pinjector.busy = false;
        pinjector.service = this;
        pinjector.pointerIds = new HashMap<>();
        // Fills every slot, because the arrays above hold only nulls after creation.
        for (int i = 0; i < pinjector.pointerCoords.length; i++) {
            MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            pinjector.pointerProperties[i] = properties;
            pinjector.pointerCoords[i] = coords;
        }
        // The pump receives the fully filled injector, so it must be built after the slot loop.
        pinjector.eventPump = new EventPump(pinjector);
        motionInjector = pinjector;

        // The native layer gets the files directory and the path of the bundled libadb_exec.so in
        // the app's native library directory.
        String nativeLibraryDir = appContext.getApplicationInfo().nativeLibraryDir;
        String apath = nativeLibraryDir + "/libadb_exec.so";
        String initResult = ServiceJNI.getInstance().Init(appContext, getFilesDir().getAbsolutePath(), apath);
        // A "Retry" answer from native init triggers an integrity verification; any other result
        // is ignored here.
        if (Objects.equals(initResult, "Retry"))
        {
            new AppIntegrity().verify(getApplicationContext());
        }

        keepAliveTime = SystemClock.elapsedRealtime();

        // The argument 4 is passed through unchanged to SoundSettings.
        soundSettings = new SoundSettings(4);
    }

    /**
     * Dispatches on the intent action through a chain of comparisons and returns START_STICKY
     * unless a crash restart or failed start asks for START_NOT_STICKY.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Objects.toString(intent);
        appContext = this;

        // A null intent is what the system delivers when it restarts a sticky service after its
        // process died. If the running flag is still set, the last session never stopped cleanly.
        if (intent == null) {
            if (macroPrefs.wasRunning()) {
                // Clears both the mode and the persisted flag first, so a further restart does not
                // show the dialog again.
                serviceMode = SERVICE_MODE_DISABLED;
                macroPrefs.setRunning(false);

                // Stays empty when no details are found, below API 30 or when the last exit was
                // the app's own; the message then falls back to the plain error text.
                String stringBuilder = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    if (am != null) {
                        List<ApplicationExitInfo> exit_list =
                                am.getHistoricalProcessExitReasons(getPackageName(), 0, 1);
                        // Only the first entry of the returned list is described.
                        if (!exit_list.isEmpty()) {
                            ApplicationExitInfo info = exit_list.get(0);
                            // describe the last exit unless the app exited by itself
                            if (info.getReason() != ApplicationExitInfo.REASON_EXIT_SELF) {
                                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
                                String dateStr = sdf.format(new Date(info.getTimestamp()));

                                // A missing description falls back to the localized "unknown"
                                // string so the details block always has four lines.
                                String description = info.getDescription() != null ? info.getDescription() : getString(R.string.unknown);

                                StringBuilder detailsBuilder = new StringBuilder();

                                // Maps the numeric reason to a readable label; unlisted codes
                                // become "code X" through a formatted resource, so a new platform
                                // reason still shows its number.
                                int reasonCode = info.getReason();
                                String reasonName;
                                switch (reasonCode) {
                                    case ApplicationExitInfo.REASON_ANR:
                                        reasonName = "ANR (App Not Responding)";
                                        break;
                                    case ApplicationExitInfo.REASON_CRASH:
                                        reasonName = "Crash (Java)";
                                        break;
                                    case ApplicationExitInfo.REASON_CRASH_NATIVE:
                                        reasonName = "Native Crash";
                                        break;
                                    case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                                        reasonName = "Dependency Died";
                                        break;
                                    case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                                        reasonName = "Excessive Resource Usage";
                                        break;
                                    case ApplicationExitInfo.REASON_EXIT_SELF:
                                        reasonName = "Exit Self";
                                        break;
                                    case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                                        reasonName = "Initialization Failure";
                                        break;
                                    case ApplicationExitInfo.REASON_LOW_MEMORY:
                                        reasonName = "Low Memory (LMK)";
                                        break;
                                    case ApplicationExitInfo.REASON_OTHER:
                                        reasonName = "Other";
                                        break;
                                    case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
                                        reasonName = "Permission Change";
                                        break;
                                    case ApplicationExitInfo.REASON_SIGNALED:
                                        reasonName = "Signaled by OS";
                                        break;
                                    case ApplicationExitInfo.REASON_USER_REQUESTED:
                                        reasonName = "User Requested (Task Killed)";
                                        break;
                                    case ApplicationExitInfo.REASON_USER_STOPPED:
                                        reasonName = "User Stopped";
                                        break;
                                    default:
                                        reasonName = getString(R.string.code_x, reasonCode);
                                        break;
                                }
                                detailsBuilder.append(getString(R.string.reason_detail, reasonName)).append("\n");
                                detailsBuilder.append(getString(R.string.status_detail, String.valueOf(info.getStatus()))).append("\n");
                                detailsBuilder.append(getString(R.string.desc_detail, description)).append("\n");
                                detailsBuilder.append(getString(R.string.timestamp_detail, dateStr));

                                stringBuilder = detailsBuilder.toString();
                            }
                        }
                    }
                }

                // With details present the message is the error text, a blank line, the label and
                // the details; otherwise only the error text is shown.
                if (!stringBuilder.isEmpty())
                    stringBuilder = getString(R.string.service_error_message) + "\n\n" + getString(R.string.crash_details_label) + "\n" + stringBuilder;
                else
                    stringBuilder = getString(R.string.service_error_message);


                AlertDialog.Builder b =
                        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert_Override);
                b.setMessage(stringBuilder);
                b.setPositiveButton(R.string.ok, new DialogClick(this,2));
                DialogUtils.show(this, b);

                // Returns before the START_STICKY at the end so the system does not restart the
                // service again after showing the crash dialog.
                return START_NOT_STICKY;
            }
        } else {
            String action = intent.getAction();
            // Start action: enables full mode before updateOverlay, since updateOverlay builds the
            // panel only in full mode.
            boolean startService = "com.welrovio.service_start".equals(action);
            if (startService) {
                serviceMode = SERVICE_MODE_FULL;

                // The worker runs on its own thread in parallel with overlay creation.
                Thread thread = new Thread(new WorkerTask(this, 3));
                thread.start();
                // A false result, when the panel fails or already exists, leaves the running flag
                // false and ends without registering the receiver.
                boolean bool = updateOverlay(true);
                if (!bool) {
                    macroPrefs.setRunning(false);
                    return START_NOT_STICKY;
                }

                // The running flag is persisted only after the overlay is shown; the crash check
                // on a null-intent restart reads it.
                macroPrefs.setRunning(true);
                keepAliveTime = SystemClock.elapsedRealtime();
                // One receiver handles screen-off, the media-projection broadcast, the
                // notification stop action and the integrity error broadcast.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                intentFilter.addAction("com.welrovio.touchmacro.BROAD_CAST_MEDIA_PROJECTION");

                intentFilter.addAction("notification.action.STOP");

                // application tamper broadcast
                intentFilter.addAction("com.welrovio.touchmacro.integrity.error");
                // On API 33 and later the receiver is registered as not exported; older versions
                // use the plain registerReceiver call.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(screenReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(screenReceiver, intentFilter);
                }
            } else {
                // Stop action: cancels playback, stops sound and releases media projection. The
                // overlay and receiver are torn down only if the service was actually started.
                if ("com.welrovio.service_stop".equals(action)) {
                    if (playerTask != null) {
                        playerTask.cancel();
                        playerTask = null;
                    }
                    if (soundSettings != null)
                        soundSettings.stop(this);

                    MediaProjectionState.getInstance().release();
                    // When the mode is already disabled the overlay and receiver were never set
                    // up, so only foreground state and mode are reset.
                    if (serviceMode != SERVICE_MODE_DISABLED) {
                        hostCleaner.reset();
                        macroPrefs.setRunning(false);
                        updateOverlay(false);
                        // The receiver was registered only in full mode. The catch absorbs the
                        // IllegalArgumentException thrown when it is not registered.
                        if (serviceMode == SERVICE_MODE_FULL) {
                            try {
                                unregisterReceiver(screenReceiver);
                            } catch (IllegalArgumentException e) {
                            }
                            stopRecording();
                        }
                    }

                    if (gestureSender != null && gestureSender.connected)
                    {
                        gestureSender.disconnect();
                    }

                    // The mode is cleared last, after every step above that tests it.
                    stopForeground(true);
                    serviceMode = SERVICE_MODE_DISABLED;
                } else {
                    // Permission action: the int extra "command" selects the operation, and -1
                    // when it is missing falls to the switch with no matching case.
                    if ("com.welrovio.service.media.projection.permission".equals(action)) {
                        int command = intent.getIntExtra("command", -1);
                        // Command 7 only drops the foreground notification, and only when
                        // canStartRecording reports the service idle.
                        if (command == 7) {
                            if (canStartRecording())
                                stopForegroundNotification();
                        } else {
                            // Every other command starts the foreground notification first, which
                            // also initializes MediaProjectionState before the command uses it.
                            startForegroundNotification();
                            switch (command) {
                                case 1: {
                                    startPlayback();
                                } break;
                                case 2: {
                                    // With askDescription on, recording starts from the dialog's
                                    // OK listener instead of here.
                                    if (OverlayConfig.askDescription) {
                                        View descriptionView = View.inflate(this, R.layout.dialog_setfile, null);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert_Override);
                                        builder.setTitle(R.string.macro_description);
                                        builder.setView(descriptionView);
                                        builder.setPositiveButton(R.string.ok, new ActionListener(this, 9, descriptionView));
                                        DialogUtils.show(this, builder);
                                    } else {
                                        startRecording();
                                    }
                                } break;
                                // Command 4 turns on the macro view, gives projection ownership to
                                // it and shows the toolbar; it does nothing without a panel.
                                case 4: {
                                    if (overlayPanel != null) {
                                        overlayPanel.macroViewCheck.setChecked(true);
                                        MediaProjectionState.getInstance().setOwner(MediaProjectionOwner.MACRO_VIEW);
                                        toolbar.setVisibility(View.VISIBLE);
                                    }
                                } break;
                                case 5: {
                                    if (overlayPanel != null)
                                        overlayPanel.selectFile(this);
                                } break;
                            }
                        }
                    }
                    else
                    {
                        // Alarm start: forwards a synthetic "com.welrovio.alarm_start" intent with
                        // alarm=true to the sound settings.
                        if ("com.welrovio.service.alarm.start".equals(action)) {
                            // A recording in progress is saved and closed first.
                            if (state == 3) stopRecording();
                            startForegroundNotification();
                            Intent alarmStart = new Intent();
                            alarmStart.putExtra("alarm", true);
                            alarmStart.setAction("com.welrovio.alarm_start");
                            if (soundSettings != null) {
                                soundSettings.handle(this, alarmStart, "", "");

                                // State 6 is the same stopped state stopPlayback sets, so
                                // startPlayback accepts it as a starting point.
                                state = 6;
                                if (overlayPanel != null) {
                                    overlayPanel.setState(6);
                                    overlayPanel.setInfo((String)soundSettings.title);
                                    overlayPanel.setExpanded(true);
                                }
                            }
                        }
                        else
                        {
                            if ("com.welrovio.service.alarm.play.start".equals(action)) {
                                startPlayback();
                            }
                            else
                            {
                                if ("com.welrovio.service.macro.stop".equals(action)) {
                                    stopPlayback();
                                }
                                else
                                {
                                    if ("com.welrovio.service.alarm.exit".equals(action))
                                    {
                                        stopRecording();
                                    }
                                    else
                                    {
                                        if ("com.welrovio.touchmacro.service.controller.visible".equals(action))
                                        {
                                            // Visibility defaults to true, so an intent without
                                            // the extra shows the controller, if there is one.
                                            boolean visible = intent.getBooleanExtra("visibility", true);
                                            if (overlayPanel != null) {
                                                if (visible) {
                                                    overlayPanel.rootView.setVisibility(View.VISIBLE);
                                                } else {
                                                    overlayPanel.rootView.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                        else
                                        {
                                            Objects.requireNonNull(action);
                                            // requireNonNull throws on an intent with no action,
                                            // because a switch on a null string would fail anyway.
                                            switch (action) {
                                                case "com.welrovio.alarm_setup":
                                                case "com.welrovio.alarm_fire":
                                                case "com.welrovio.alarm_stop":
                                                    if (soundSettings != null)
                                                        soundSettings.handle(this, intent, "", "");
                                                    break;
                                                default: {
                                                    // Shows record info on the panel and then drops the
                                                    // foreground notification if nothing needs it.
                                                    if ("com.welrovio.service.screen.record.info".equals(action)) {
                                                        if (overlayPanel != null)
                                                            overlayPanel.showRecordInfo(this);
                                                        if (canStartRecording())
                                                            stopForegroundNotification();
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached by every path except the crash restart and a failed start.
        return START_STICKY;
    }

    /**
     * Builds the recording notification and promotes the service to the foreground. It then
     * initializes MediaProjectionState with the current density and rotation, so the projection
     * matches the display.
     */
    public final void startForegroundNotification() {
        MediaStyle n = new MediaStyle();
        Intent intent = new Intent("notification.action.STOP");
        intent.setPackage(getPackageName());
        // The broadcast matches the "notification.action.STOP" action registered with
        // screenReceiver and is limited to this package; tapping the notification sends it.
        PendingIntent stopIntent = PendingIntent.getBroadcast(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, "TOUCHMACRO_CHANNEL_ID");
        nb.setSmallIcon(R.drawable.small_icon_alert);
        nb.setContentTitle(getString(R.string.app_name));
        nb.setContentText(getString(R.string.recording_is_activated));
        nb.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.touch_macro));
        nb.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        nb.setStyle(n);
        nb.setColor(Color.RED);
        nb.setContentIntent(stopIntent);
        nb.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        Notification notification = nb.build();

        // media projection type, plus microphone when audio recording is granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 30 and later the microphone type is OR-ed in only while RECORD_AUDIO is
            // granted.
            int mode = 32;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                    mode |= ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
            }
            startForeground(1000, notification, mode);
        } else {
            // Below API 29 no service type is given and the fixed notification id 1000 is used.
            startForeground(1000, notification);
        }

        // Rotation and density are read at this moment; onConfigurationChanged later forwards
        // rotation changes.
        int r = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        MediaProjectionState.getInstance().init(this, metrics.densityDpi, r);
    }

    /**
     * Removes overlay windows before the base teardown, then releases projection and unregisters
     * the receiver if it could have been registered.
     */
    @Override
    public final void onDestroy(){

        updateOverlay(false);

        super.onDestroy();

        MediaProjectionState.getInstance().release();

        // The receiver is registered only after a start, so disabled mode skips unregistering; the
        // catch covers a receiver that was never registered.
        if (serviceMode != SERVICE_MODE_DISABLED){
            try {
                unregisterReceiver(screenReceiver);
            } catch (IllegalArgumentException e) { }
        }

        serviceMode = SERVICE_MODE_DISABLED;
    }

    /**
     * Stamped with elapsedRealtime when recording starts, so it is monotonic and unaffected by
     * wall-clock changes.
     */
    public long recordStartTime;

    /**
     * Performs one tap at the point, preferring the connected gesture sender and otherwise
     * dispatching an accessibility gesture.
     */
    public final void tapAt(PointF point) {
        if (gestureSender != null && gestureSender.connected){
            // With a tap timeout of 100 ms the hold becomes 200 ms, long enough to be read as a
            // tap by the receiving side.
            long duration = ViewConfiguration.getTapTimeout() + 100L;//hold a bit longer click...
            GestureBuilder gesture = new GestureBuilder();
            gesture.action = 4;
            gesture.duration = (int) duration;
            gesture.x1 = (int) point.x;
            gesture.y1 = (int) point.y;
            gestureSender.send(gesture.build());
            return;
        }
        // Fallback path: one stroke presses at the point for one tap timeout.
        GestureDescription.Builder builder = new GestureDescription.Builder();
        Path p = MotionInjector.toPath(point);

        GestureDescription.StrokeDescription ds = new GestureDescription.StrokeDescription(
                p, 0, ViewConfiguration.getTapTimeout()
        );
        builder.addStroke(ds);

        dispatchGesture(builder.build(), null, null);
    }

    /**
     * Releases media projection before leaving the foreground so capture does not outlive the
     * foreground service.
     */
    public final void stopForegroundNotification() {
        MediaProjectionState.getInstance().release();
        stopForeground(true);
    }

    /**
     * Dispatches a one- or two-finger swipe between point pairs over interval milliseconds; it
     * needs at least two points, and the second stroke is used only when exactly four are given.
     */
    public final boolean swipe(int interval, Point... points) throws Exception {
        if (points.length < 2) {
            return false;
        }

        // A zero or negative interval becomes 1 ms; for example swipe(0, a, b) sends a 1 ms
        // stroke, because a stroke duration must be positive.
        if (interval <= 0) interval = 1;

        if (gestureSender != null && gestureSender.connected)
        {
            // When start and end are equal the sender gets a press of action 1 instead of a drag;
            // only the first pair is sent on this path.
            if (points[0].x == points[1].x && points[0].y == points[1].y)
            {
                GestureBuilder tap = new GestureBuilder();
                tap.action = 1;
                tap.duration = interval;
                tap.x1 = points[0].x;
                tap.y1 = points[0].y;
                gestureSender.send(tap.build());
                return true;
            }

            GestureBuilder drag = new GestureBuilder();
            drag.action = 2;
            drag.duration = interval;
            drag.x1 = points[0].x;
            drag.y1 = points[0].y;
            drag.x2 = points[1].x;
            drag.y2 = points[1].y;
            gestureSender.send(drag.build());
            return true;
        }

        // Fallback path builds a straight line from point 0 to point 1 and, for four points, a
        // second line from point 2 to 3, both starting at time 0.
        GestureDescription.Builder builder = new GestureDescription.Builder();

        Path firstPath = new Path();
        firstPath.moveTo(points[0].x, points[0].y);
        firstPath.lineTo(points[1].x, points[1].y);

        Path secondPath = null;
        if (points.length == 4) {
            secondPath = new Path();
            secondPath.moveTo(points[2].x, points[2].y);
            secondPath.lineTo(points[3].x, points[3].y);
        }

        // The checked Exception keeps the caller's handling uniform when stroke creation rejects
        // the path or duration.
        try {
            builder.addStroke(new GestureDescription.StrokeDescription(firstPath, 0, interval));
            if ( secondPath != null ) {
                builder.addStroke(new GestureDescription.StrokeDescription(secondPath, 0, interval));
            }
        } catch (IllegalArgumentException e) {
            throw new Exception("Illegal argument");
        }

        //draw to the screen.
        if (tapInjector != null)
        {
            // Short swipes under 500 ms draw their start and end markers at once; longer ones draw
            // on a background InjectTask so the caller does not wait for the animation.
            if (interval < 500) {
                tapInjector.inject(0, 100, points[0].x, points[0].y);
                tapInjector.inject(1, 100, points[1].x, points[1].y);
            } else {
                Thread thread1 = new Thread(new InjectTask(
                        tapInjector,
                        interval,
                        100,
                        points[0].x,
                        points[0].y,
                        points[1].x,
                        points[1].y
                ));
                thread1.start();
            }
            if (secondPath != null)
            {
                if (interval < 500) {
                    tapInjector.inject(0, 101, points[2].x, points[2].y);
                    tapInjector.inject(1, 101, points[3].x, points[3].y);
                } else {
                    Thread thread2 = new Thread(new InjectTask(
                            tapInjector,
                            interval,
                            101,
                            points[2].x,
                            points[2].y,
                            points[3].x,
                            points[3].y
                    ));
                    thread2.start();
                }
            }
        }

        // Returns the result of dispatchGesture; on the sender path above true is returned once
        // the command is sent.
        return dispatchGesture(builder.build(), null, null);
    }

    public PointerOverlay pointerOverlay;
    public OverlayHost overlayHost;

    /**
     * Receives the delayed playback message 0 and the foreground-app message 14; stop paths remove
     * message 0 so it no longer arrives once playback has ended.
     */
    public final Handler handler = new Handler(new MessageHandler(2, this));

    /**
     * Ends recording or playback and returns to idle state 1. If a recording was in progress its
     * parser is finished and a discard prompt is shown.
     */
    public final void stopRecording() {
        // Recorded before state is reset to 1 below; it decides which media-projection owner is
        // released at the end.
        boolean label = (state == 3);
        if (label) {
            macroPath = macroPrefs.getMacroPath();

            if (repeatParser != null) {
                repeatParser.finish();
                repeatParser.close();
            }

            repeatParser = null;
            // Cancel and OK go to separate listeners; the dialog is only shown, and this method
            // continues without waiting for it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert_Override);
            builder.setTitle(R.string.recording_message_title);
            builder.setMessage(R.string.discard_current_macro);
            builder.setNegativeButton(R.string.cancel, new DialogAction(6));
            builder.setPositiveButton(R.string.ok, new DialogClick(this,1));
            DialogUtils.show(this, builder);
        }

        // playerTask is cleared in every case so a later startPlayback builds a new task.
        if (playerTask != null) {
            playerTask.cancel();
        }
        playerTask = null;

        this.state = 1;

        if (overlayPanel != null) {
            overlayPanel.updateState(8, this.state);
            overlayPanel.setLabel(null);
            overlayPanel.setState(this.state);
            // Collapses the panel unless the always-expanded setting keeps it open.
            if (!OverlayConfig.alwaysExpanded) {
                boolean bool = OverlayConfig.alwaysExpanded;
                overlayPanel.setExpanded(bool);
            }
            // Only an expanded toolbar shows the play indicator, so only then is it reset.
            if (toolbar.isExpanded()) {
                toolbar.setPlaying(false);
            }
            toolbar.editable = true;
        }

        // Overlays from recording and touch feedback are removed and nulled so the next session
        // creates fresh ones.
        if(pointerOverlay != null){
            pointerOverlay.remove();
            pointerOverlay = null;
        }

        if(tapInjector != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            tapInjector.remove(wm);
            tapInjector = null;
        }

        hostCleaner.reset();

        handler.removeMessages(0);
        // Recording claims the RECORDER owner and playback the PLAYER owner, so the release must
        // match what started the session.
        MediaProjectionState.getInstance().releaseOwner(label
                ? MediaProjectionOwner.RECORDER
                : MediaProjectionOwner.PLAYER);

        // Drops the foreground notification only when nothing still needs capture.
        if (canStartRecording()) {
            stopForegroundNotification();
        }
    }

    /**
     * Starts playback of the saved macro from idle state 1 or stopped state 6; any other state, or
     * a missing panel, makes it a no-op.
     */
    public final void startPlayback() {
        // This guard also ignores the command-1 path of onStartCommand while recording or already
        // playing.
        if (overlayPanel == null || !(state == 1 || state == 6)) {
            return;
        }
        // A negative value or bit 32 set in the native value triggers an integrity verification;
        // playback continues either way.
        long longValue = ServiceJNI.getInstance().getLongValue(this, 12);
        if (longValue < 0 || (longValue & 32) != 0) {
            AppIntegrity appIntegrity = new AppIntegrity();
            appIntegrity.verify(getApplicationContext());
        }
        // The macro path is re-read on every start so a file chosen since the last run is used.
        macroPath = macroPrefs.getMacroPath();
        repeatParser = new RepeatParser(macroPath);
        OverlayConfig.macroHeader = repeatParser.header;

        // An empty event list shows a toast and posts message 5 instead of starting a task,
        // leaving state unchanged.
        if (repeatParser.events.isEmpty()) {
            Toast.makeText(appContext, R.string.empty_macro_data, Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(5);
            return;
        }
        // Ownership is claimed before the task starts so capture can be used from the first event.
        MediaProjectionState.getInstance().setOwner(MediaProjectionOwner.PLAYER);
        ServiceJNI.getInstance().setValue(this, 4, 10);
        String word = ServiceJNI.getInstance().getStringValue(this, 3);
        String wordInfo = ServiceJNI.getInstance().getStringValue(this, 2);
        // The task gets the parser and two native strings; the callback must be set before start
        // so no early report is lost.
        playerTask = new PlayerTask(repeatParser, word, wordInfo);
        playerTask.callback = playerCallback;//set callback.
        playerTask.start();
        // State 2 is set after start; stopRecording and stopPlayback both accept it.
        this.state = 2;

        if (overlayPanel != null) {
            overlayPanel.setProgressVisibility(View.VISIBLE);
            overlayPanel.updateState(View.VISIBLE, this.state);
            overlayPanel.setLabel("-");
            overlayPanel.setStatus(null);
            overlayPanel.setState(this.state);
            overlayPanel.setExpanded(true);
            if (toolbar.isExpanded()) toolbar.setPlaying(true);
        }

        // With hideOnPlay the overlay windows are removed during playback and rebuilt by a later
        // updateOverlay(true).
        if(OverlayConfig.hideOnPlay)
            updateOverlay(false);

        // The first message 0 arrives a second after start; the stop paths remove it.
        handler.sendEmptyMessageDelayed(0, 1000L);

        // Cleared first so touch feedback from an earlier run is not reused when showTouches is
        // off.
        tapInjector = null;
        if(OverlayConfig.showTouches)
            tapInjector = new TapInjector(this);
    }

    /**
     * Cancels playback and moves to state 6 instead of idle. The panel then shows the scheduled
     * macro's time, and the recording teardown and discard prompt are skipped.
     */
    public final void stopPlayback() {
        if (playerTask != null) {
            playerTask.cancel();
        }
        playerTask = null;

        // State 6 lets startPlayback run again without a stopRecording.
        state = 6;//it has been stop
        if (overlayPanel != null) {
            String macroTime = "";
            // The info line stays empty when no macro file is attached to the sound settings.
            MacroFile macroFile = (MacroFile) soundSettings.macroFile;
            if (macroFile != null) {
                MacroInfo info = macroFile.getInfo();
                SimpleDateFormat df = new SimpleDateFormat("MMM dd(E) HH:mm", Locale.getDefault());
                macroTime = df.format(info.time);
            }
            overlayPanel.setInfo(macroTime);
            overlayPanel.updateState(View.GONE, state);
            overlayPanel.setLabel(null);
            overlayPanel.setState(state);
        }

        if(pointerOverlay != null){
            pointerOverlay.remove();
            pointerOverlay = null;
        }

        if(tapInjector != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            tapInjector.remove(wm);
            tapInjector = null;
        }
        hostCleaner.reset();

        handler.removeMessages(0);
        // Only the player owner is released, since this path never runs a recording.
        MediaProjectionState.getInstance().releaseOwner(MediaProjectionOwner.PLAYER);
    }

    /**
     * Starts playback through the permission command 1, either at once when projection is already
     * granted or after the permission activity asks the user.
     */
    public final void requestMediaProjection() {
        Intent intent = new Intent();
        intent.setAction("com.welrovio.service.media.projection.permission");
        intent.putExtra("command", 1);//plays now

        // With permission in hand the intent is handed straight to onStartCommand, which starts
        // the foreground notification and then calls startPlayback.
        if (MediaProjectionState.getInstance().isGranted()) {
            intent.setClass(appContext, MyAccessibilityService.class);
            onStartCommand(intent, 0, 0);
            return;
        }

        // The same intent, extra included, goes to the permission activity; it needs NEW_TASK
        // because it is started from a service.
        intent.setClass(appContext, ScreenRecordPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public String pendingName;
    public boolean pendingStop = false;

    /**
     * Session state: 1 idle, 2 playing (startPlayback), 3 recording (startRecording), 6 stopped
     * after playback or an alarm.
     */
    public int state = 1;

    /**
     * One shared callback instance is attached to every new PlayerTask in startPlayback.
     */
    public final PlayerCallback playerCallback = new PlayerCallback(11, this);

    /**
     * Shows or hides all overlay windows. Showing returns true only when the panel and toolbar
     * were just created; hiding always returns true.
     */
    public final boolean updateOverlay(boolean show) {
        // Showing requires full mode; any other call, including show in disabled mode, takes the
        // hide branch.
        if (show && serviceMode == SERVICE_MODE_FULL) {
            // If a panel already exists only its expansion is re-applied, and false tells the
            // start action nothing new was created.
            if (overlayPanel != null) {
                overlayPanel.setExpanded(
                        overlayPanel.expandCheck.isChecked() || OverlayConfig.alwaysExpanded);
                return false;
            }

            OverlayPanel panel;
            try {
                // The host is created once and kept hidden, and is reused by PointerOverlay in
                // showRecordingMenu.
                if (overlayHost == null) {
                    overlayHost = new OverlayHost(this);
                    overlayHost.setVisibility(View.GONE);
                }

                // Adding the panel's window throws BadTokenException when the overlay cannot be
                // attached; that path shows dialogs and reports failure.
                panel = new OverlayPanel(this, true);
                overlayPanel = panel;
            }
            catch (WindowManager.BadTokenException ex) {
                // The battery-optimization dialog appears only when the app is not exempt from
                // battery optimization.
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                boolean bIgnoringBatteryOptimizations = powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
                if (!bIgnoringBatteryOptimizations) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert_Override);
                    builder.setTitle(R.string.wake_lock_error_title);
                    builder.setMessage(R.string.wake_lock_error_message);
                    builder.setPositiveButton(R.string.retry_wake_lock, new DialogClick(this,0));
                    builder.setNegativeButton(R.string.canel_wake_lock, new DialogAction(5));
                    DialogUtils.show(this, builder);
                }

                // One of two installation dialogs is always added after the optional battery one,
                // chosen by the SecurityCheck result.
                if(SecurityCheck.check(this) == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert_Override);
                    builder.setTitle(R.string.app_status);
                    builder.setMessage(R.string.app_install_warning);
                    builder.setPositiveButton(R.string.ok, new DialogAction(7));
                    DialogUtils.show(this, builder);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog_Alert_Override);
                    builder.setTitle(R.string.warning_not_installed_from_play);
                    builder.setMessage(R.string.play_store_warning);
                    builder.setPositiveButton(R.string.ok, new DialogAction(8));
                    DialogUtils.show(this, builder);
                }
                return false;
            }

            // Listeners are attached only after a successful panel creation, which is why they are
            // not set inside the try.
            panel.overlayListener = new OverlayListener(6, this);
            panel.viewListener = new ViewListener(1, this);

            // The toolbar starts hidden; command 4 of the permission action makes it visible.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            toolbar = new ToolbarController(this, wm);
            toolbar.setVisibility(View.GONE);

            toolbar.screenCallback = new ScreenCallback(this);

            // Expansion follows only the always-expanded setting on first creation, unlike the
            // existing-panel branch above, which also honors the panel's expand checkbox.
            overlayPanel.setExpanded(OverlayConfig.alwaysExpanded);
        } else {//hide
            // Every window is removed before the references are nulled, so no window is left
            // attached after a hide.
            if(pointerOverlay != null){
                pointerOverlay.remove();
                pointerOverlay = null;
            }

            // Only the host's view is removed and cleared here; the host reference itself is
            // nulled below.
            OverlayHost host = overlayHost;
            if (host != null) {
                host.windowManager.removeView(host.view);
                host.view = null;
            }

            if (overlayPanel != null)
                overlayPanel.windowManager.removeView(overlayPanel.rootView);
            if (toolbar != null)
                toolbar.remove();

            // Nulling the references lets the next show build fresh windows instead of
            // re-expanding removed ones.
            overlayPanel = null;
            toolbar = null;
            overlayHost = null;
        }

        return true;
    }

    /**
     * Set to this service in onCreate and onStartCommand; used as the context for toasts and
     * intents.
     */
    public MyAccessibilityService appContext;

    /**
     * Set to elapsedRealtime on create and on each start.
     */
    public long keepAliveTime;

    /**
     * A separate OverlayHost whose reset() runs on stop, recording end and playback end.
     */
    public final OverlayHost hostCleaner = new OverlayHost();
    /**
     * Registered in the start action and unregistered in stop and onDestroy; it is created once so
     * the same instance can be unregistered.
     */
    public final ScreenReceiver screenReceiver = new ScreenReceiver(2, this);

    public OverlayPanel overlayPanel;
    public ToolbarController toolbar;

    public String macroPath;

    public MotionInjector motionInjector;

    public GestureSender gestureSender;
    public SoundSettings soundSettings;

    /**
     * Re-lays out overlay windows after a rotation or other configuration change, sizing them to
     * the display's real size.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // detect the rotation
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Forwards the new rotation so the projection is rebuilt with the right orientation.
        int rotation = wm.getDefaultDisplay().getRotation();
        MediaProjectionState.getInstance().onRotationChanged(this, rotation);

        // fix the toolbar position ...
        if(toolbar != null)
            toolbar.reposition();

        // The pointer overlay exists only while recording or editing shapes, so it alone needs the
        // full re-layout.
        if (pointerOverlay != null) {

            // re-position of the shape layout
            Point realSize = new Point();
            Point size = new Point();
            WindowManager overlayWm = pointerOverlay.windowManager;
            // Measure fills the two points, which layout then uses with a zero offset.
            pointerOverlay.measure(overlayWm, realSize, size);
            Point point = new Point(0,0);//0,0 offset
            pointerOverlay.layout(point, realSize, size, null);

            // The overlay window is resized to the full real display size, including system bars.
            Point p = new Point();
            overlayWm.getDefaultDisplay().getRealSize(p);
            WindowManager.LayoutParams pl =
            pointerOverlay.layoutParams;
            pl.width = p.x;
            pl.height = p.y;
            overlayWm.updateViewLayout(pointerOverlay.rootView, pl);

            // reposition of the control handle
            OverlayHandle handle = pointerOverlay.handle;
            if (handle != null) {
                // The handle's own window manager is used because its windows may belong to a
                // different manager than the overlay's.
                Point actualSize = new Point();
                WindowManager handleWm = handle.windowManager;
                handleWm.getDefaultDisplay().getRealSize(actualSize);

                int handleSize = handle.size;
                // Centers the handle frame: on a 1080x2400 display with size 200, frameX=440 and
                // frameY=1100.
                int frameX = actualSize.x / 2 - handleSize / 2;
                int frameY = actualSize.y / 2 - handleSize / 2;

                // relocate the control handle
                WindowManager.LayoutParams params = handle.anchorParams;
                // The anchor sits at the frame's bottom-right corner, 640,1300 in the same
                // example.
                params.x = frameX + handleSize;
                params.y = frameY + handleSize;
                handleWm.updateViewLayout(handle.anchorView, params);

                // The same params variable is reused for the frame window, which takes the
                // centered origin and a square size.
                params = handle.frameParams;
                params.x = frameX;
                params.y = frameY;
                params.width = handleSize;
                params.height = handleSize;
                handleWm.updateViewLayout(handle.frameView, params);
            }

            // reposition of the overlay host.
            OverlayHost host = pointerOverlay.host;
            if (host != null) {
                // The host window is reset to fill its parent so it covers the rotated display.
                WindowManager.LayoutParams center = host.layoutParams;
                center.width = ViewGroup.LayoutParams.MATCH_PARENT;
                center.height = ViewGroup.LayoutParams.MATCH_PARENT;

                host.windowManager.updateViewLayout(host.view, center);
            }
        }
    }

    /**
     * Watches focus and window changes for registered apps and posts a delayed message naming the
     * package.
     */
    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        // ignore events while the service that matches the configured type is active
        boolean bServiceState = (OverlayConfig.serviceType == 3) ? TouchMacroService.isServiceActive() :
                ( (OverlayConfig.serviceType == 2 || OverlayConfig.serviceType == 4) ? TouchMacroService.isServiceActive() :
                ( (OverlayConfig.serviceType == 1) ? isServiceActive() : false));
        if(bServiceState) return;

        // serviceType 0 turns off app watching entirely.
        if(OverlayConfig.serviceType == 0) return;
        int type = event.getEventType();

        switch (type){
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                // The package name is cast to String; only packages present in SettingsStore's map
                // are acted on.
                String pkg = (String)event.getPackageName();
                if (SettingsStore.getInstance().apps.get(pkg) != null)
                {
                    // Removing the pending message first debounces bursts of events, so only the
                    // last package within one second is delivered as message 14.
                    handler.removeMessages(14);
                    Message msg = new Message();
                    msg.what = 14;
                    msg.obj = pkg;
                    handler.sendMessageDelayed(msg, 1000L);
                }
                break;
            default:
                break;
        }
    }

    /**
     * No interrupt handling is needed because no feedback is spoken.
     */
    @Override
    public final void onInterrupt() {
    }

    /**
     * While in full mode, volume-up and volume-down key events are forwarded to onVolumeKey with
     * their action.
     */
    @Override
    public final boolean onKeyEvent(KeyEvent event) {
        if(isServiceActive()) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                onVolumeKey(event.getAction());
            }
        }
        // Returns the base result, so the key is not consumed and the volume still changes.
        return super.onKeyEvent(event);
    }

    @Override
    public final void onServiceConnected(){
    }

    /**
     * Acts only on key release, so one press triggers at most once.
     */
    public final void onVolumeKey(int ac) {
        if (ac == KeyEvent.ACTION_UP) {
            // The stop branch requires one of the two settings and state 2.
            if (OverlayConfig.volumeKeyStop || OverlayConfig.hideOnPlay) {
                if (state == 2) {
                    stopRecording();
                    return;
                }
            }

            // Playback from the volume key starts only from idle state 1, through the permission
            // flow; a release that just stopped playback does not start it again.
            if (OverlayConfig.volumeKeyPlay && state == 1)
                requestMediaProjection();
        }
    }

    /**
     * Selects the recording tool at pos (touch, long touch, swipe, pause, crop) and resets the
     * overlay to its first step; pos must be 0 to 4 or indexing throws.
     */
    public final void showRecordingMenu(int pos) {
        String[] strs = new String[]{
                getString(R.string.touch_label),
                getString(R.string.longtouch_label),
                getString(R.string.swipe_label),
                getString(R.string.pause_label),
                getString(R.string.crop_menu)};

        // The pointer overlay is created lazily on the hidden overlay host and kept until a stop
        // path removes it.
        if(pointerOverlay == null)
            pointerOverlay = new PointerOverlay(this, overlayHost);

        // overlayPanel is used without a null check here, unlike the caller startRecording, which
        // checks it first.
        overlayPanel.setLabel(strs[pos]);
        pointerOverlay.setMode(pos);
        pointerOverlay.setStep(0);
    }

    /**
     * Opens a parser on the macro path, moves to state 3 and prepares the panel. It then claims
     * media projection for the recorder and starts capture.
     */
    public final void startRecording() {
        // The parser is created before the state change so stopRecording can always finish it once
        // state is 3.
        repeatParser = new RepeatParser(macroPrefs.getMacroPath());

        this.state = 3;
        // Cleared at every start so a stop request from an earlier session does not carry over.
        pendingStop = false;

        if (overlayPanel != null) {
            overlayPanel.updateState(View.VISIBLE, state);
            overlayPanel.setStatus(null);
            overlayPanel.setState(this.state);
            overlayPanel.menuIndex = 0;
            overlayPanel.recordButton.setBackgroundResource(R.drawable.circle_active);
            overlayPanel.setExpanded(true);
            toolbar.editable = false;
            showRecordingMenu(overlayPanel.menuIndex);
        }

        // Stamped after the panel setup, just before capture begins.
        recordStartTime = SystemClock.elapsedRealtime();

        macroPrefs.resetCounter();//reset counter

        // Ownership must be claimed before startCapture; stopRecording releases the RECORDER owner
        // because state was 3.
        MediaProjectionState.getInstance().setOwner(MediaProjectionOwner.RECORDER);
        MediaProjectionState.getInstance().startCapture();
    }
}
