/*
 * Runs the long-lived service that records and plays touch macros through floating overlay
 * windows. onStartCommand dispatches on the intent action: the start action registers the
 * receiver, shows the overlay and starts the screen and watchdog threads, and the stop action
 * tears these down. Projection-permission commands go foreground and then play, record or show the
 * macro view, while alarm actions go to the SoundSettings controller. The fields state and
 * serviceState gate every path. recordEvent appends events to the open RepeatParser and panel, and
 * stopMacro returns everything to idle.
 */
package com.welrovio.touchmacro;

import alarm.SoundSettings;
import alarm.StopRunnable;

import listener.OverlayListener;

import sampling.Sampler;

import macro.MacroPrefs;
import macro.RecordInfo;
import macro.RepeatParser;

import callbacks.HandlerCallback;

import components.ActionClickListener;
import components.CommandReceiver;
import components.DismissListener;
import components.LocalBinder;
import components.PanelListener;
import components.PendingTask;
import components.PlayerTask;
import components.Recorder;
import components.Watchdog;

import player.PlayerThread;
import player.ScreenThread;

import projection.MediaProjectionOwner;
import projection.MediaProjectionState;

import overlay.OverlayPanel;
import overlay.TapInjector;
import overlay.ToolbarController;

import util.DialogUtils;
import util.OverlayConfig;
import util.RingtoneTitles;

import adapter.ChoiceAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.PermissionChecker;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.welrovio.touchmacro.pro.AppIntegrity;
import com.welrovio.touchmacro.pro.R;
import com.welrovio.touchmacro.pro.ScreenRecordPermissionActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

public class TouchMacroService extends Service
{
    /**
     * Static so that isServiceActive works without an instance. The start action and a sticky
     * restart set it to 2, and the stop action and onDestroy set it back to 0.
     */
    public static int serviceState;
    
    public final Sampler sampler = new Sampler();
    
    public MacroPrefs settings = null;
    
    public Recorder recorder = null;
    
    public PlayerTask playerTask = null;
    
    /**
     * Non-null while a gesture is pending. stopMacro finishes it and records it as a gesture event
     * before leaving the recording state.
     */
    public PendingTask pendingTask;
    
    public Watchdog watchdog = null;
    
    public PlayerThread playerThread;
    public ScreenThread screenThread;
    
    public TapInjector touchOverlay;
    
    public OverlayPanel overlayWindow = null;
    public ToolbarController overlayPanel;
    
    /**
     * Holds the macro being recorded into or played. startPlayback replaces it on every run, and
     * stopMacro saves, closes and clears it after a recording.
     */
    public RepeatParser macro = null;
    
    public boolean keepAlive = false;
    
    /**
     * Holds the per-instance macro state. 1 is the idle value that canStartRecording requires and
     * startPlayback accepts. startPlayback sets 2, recordEvent only accepts events at 3, and the
     * alarm start action sets 6, which startPlayback also accepts.
     */
    public int state = 1;
    
    public String macroPath;
    public String stopReason;
    
    public String touchDevice;
    public String keyDevice;
    
    /**
     * Serves as the reference point for recorded event times. recordEvent subtracts it from each
     * event time, so it must use the same clock as those times.
     */
    public long startTime;
    
    /**
     * Set to this in onCreate and again on every onStartCommand, and passed wherever a Context is
     * needed.
     */
    public TouchMacroService context;
    
    /**
     * Elapsed-realtime stamp taken at creation and again each time the start action runs.
     */
    public long startedAt;
    
    public SoundSettings alarmController;
    
    public final LocalBinder localBinder = new LocalBinder();
    
    /**
     * All scheduled work goes through this handler. startPlayback posts message 5 for an empty
     * macro and message 0 one second after playback starts. stopMacro removes messages 0, 4, 10
     * and 15, so none of them fires after a stop.
     */
    public final Handler handler = new Handler(new HandlerCallback(1, this));
    
    /**
     * Registered by the start action, and unregistered by the stop action or onDestroy.
     */
    public final CommandReceiver commandReceiver = new CommandReceiver(0, this);
    
    /**
     * Given to each new PlayerThread as its stop callback.
     */
    public final StopRunnable stopRunnable = new StopRunnable(6, this);
    
    /**
     * True only while serviceState holds 2, the value set by the start and sticky-restart paths.
     */
    public static boolean isServiceActive()
    {
        return serviceState == 2;
    }
    
    /**
     * Synchronized with stopMacro, so no event can be appended while a recording is being saved
     * and closed. Returns false with no side effects unless state is 3. Otherwise it builds a
     * RecordInfo, adds its string form to both the macro and the overlay panel, and returns true.
     */
    public final synchronized boolean recordEvent(final long eventTime, final int recordMode, final int x, final int y, final int x2, final int y2, final long elapsed)
    {
        if (state != 3)
        {
            return false;
        }
        
        final MacroPrefs prefs = this.settings;
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        final int rotation = display.getRotation();
        
        long duration = elapsed;
        String gestureFileName = "";
        String imageFileName = "";
        
        // coordinates are adjusted to the current screen rotation
        int[] array = new int[]{x, y, x2, y2};
        
        // adjust and rotate change the array in place, so every later read of array[0..3] sees the
        // transformed points, not the raw x, y, x2 and y2.
        OverlayConfig.adjust(array);
        OverlayConfig.rotate(array, rotation);
        
        long relativeTime = (eventTime - startTime);
        
        // Start of the event in seconds from the recording start. Example: eventTime 5000,
        // startTime 2000 and elapsed 500 give 3.0 - 0.5 = 2.5.
        float presetBeginTime = relativeTime / 1000.0F - duration / 1000.0F;
        
        String typeName = "";
        
        // In gesture mode the raw capture temp.raw is moved from the temp directory into the macro
        // directory under a new gesture file name. Its duration comes from the native file info
        // instead of elapsed, and the delay is forced to 0.
        if (recordMode == 3)
        {
            final File out = new File(RingtoneTitles.getTempDir(), "temp.raw");
            
            duration = ServiceJNI.getInstance().getFileInfo(out.getAbsolutePath(), 1);
            
            gestureFileName = RepeatParser.newGestureFileName();
            out.renameTo(new File(RepeatParser.getMacroDir(prefs.getMacroPath()), gestureFileName));
            
            presetBeginTime = 0.0F;
        }
        else
        {
            // Every non-gesture event captures a captureSize by captureSize image at the
            // transformed first point into the macro directory. Only the bare file name is kept in
            // the event.
            imageFileName = RepeatParser.newImageFileName();
            final String imagePath = RepeatParser.getMacroDir(prefs.getMacroPath()) + "/" + imageFileName;
            
            MediaProjectionState.getInstance().engine.cropImage(array[0], array[1], OverlayConfig.captureSize, OverlayConfig.captureSize, imagePath);
        }
        
        // A mode outside 0 to 3 leaves the type name empty, but the event is still recorded.
        if (recordMode == 0)
        {
            typeName = "Tap";
        }
        else if (recordMode == 1)
        {
            typeName = "Swipe";
        }
        else if (recordMode == 2)
        {
            typeName = "Press";
        }
        else if (recordMode == 3)
        {
            typeName = "Gesture";
        }
        
        final RecordInfo info = new RecordInfo(prefs.getMacroPath());
        
        info.type = typeName;
        info.x = array[0];
        info.y = array[1];
        
        info.delay = presetBeginTime;
        info.rotation = rotation;
        info.mode = recordMode;
        
        info.x2 = array[2];
        info.y2 = array[3];
        
        // The long duration is narrowed to int, so a value beyond int range wraps.
        info.duration = (int) duration;
        info.timeout = 1000;
        info.threshold = 5.0F;
        
        info.imageName = imageFileName;
        // The index is taken from the current macro, so macro must be non-null whenever state is
        // 3.
        info.index = this.macro.nextIndex();
        
        info.enabled = true;
        info.imageCheck = false;
        info.skip = false;
        info.gestureFile = gestureFileName;
        // For a non-gesture event gestureFile is empty, so this path ends with the slash after the
        // macro directory.
        info.gesturePath = RepeatParser.getMacroDir(prefs.getMacroPath()) + "/" + info.gestureFile;
        
        // The macro and the panel receive the same array, so the saved events and the on-screen
        // list keep the same order.
        final String[] commands = info.toArray();
        
        this.macro.addEvent(commands);
        this.overlayPanel.addEvent(commands);
        
        return true;
    }
    
    /**
     * Returns true only when nothing holds the screen. That means keepForeground is off, no
     * projection recording runs, state is idle 1, and the macro-view toggle is unchecked if an
     * overlay exists. stopMacro, command 7 and the record-info action use it to decide whether to
     * drop the foreground notification.
     */
    public final boolean canStartRecording()
    {
        if (OverlayConfig.keepForeground)
        {
            return false;
        }
        
        if (MediaProjectionState.getInstance().isCapturing())
        {
            return false;
        }
        
        if (state != 1)
        {
            return false;
        }
        else
        {
            OverlayPanel overlay = overlayWindow;
            
            if (overlay != null && overlay.macroViewCheck.isChecked())
            {
                return false;
            }
            
            return true;
        }
    }
    
    /**
     * Builds a projection-permission intent with command 1. If permission is already held, it
     * feeds the intent straight into onStartCommand, which goes foreground and starts playback.
     * Otherwise it opens ScreenRecordPermissionActivity with the same action and command.
     */
    public final void requestMediaProjection()
    {
        final Intent intent = new Intent();
        intent.setAction("com.welrovio.service.media.projection.permission");
        intent.putExtra("command", 1);
        
        MediaProjectionState state = MediaProjectionState.getInstance();
        
        if (state.isGranted())
        {
            intent.setClass(context, TouchMacroService.class);
            onStartCommand(intent, 0, 0);
            return;
        }
        
        intent.setClass(context, ScreenRecordPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    
    /**
     * Synchronized because start, stop, destroy and playback all create or remove the overlay.
     * When b is true and the service is running, it creates the window and a hidden panel once,
     * re-applies the expanded state and returns true. In every other case it removes both views,
     * clears the fields and returns false, and a repeated call finds null fields and does nothing.
     */
    public final synchronized boolean updateOverlay(final boolean b)
    {
        if (b && serviceState == 2)
        {
            if (this.overlayWindow == null)
            {
                final WindowManager vm = (WindowManager) getSystemService(WINDOW_SERVICE);
                
                this.overlayWindow = new OverlayPanel(this, false);
                this.overlayWindow.overlayListener = new OverlayListener(1, this);
                
                this.overlayPanel = new ToolbarController(this, vm);
                // The panel is created hidden. The macro-view command later shows it by passing 0.
                this.overlayPanel.setVisibility(View.GONE);
                this.overlayPanel.screenCallback = new PanelListener(this);
            }
            
            boolean flag = this.overlayWindow.expandCheck.isChecked() || OverlayConfig.alwaysExpanded;
            
            this.overlayWindow.setExpanded(flag);
            
            return true;
        }
        
        if (this.overlayWindow != null)
        {
            final WindowManager manager = this.overlayWindow.windowManager;
            final View view = this.overlayWindow.rootView;
            
            manager.removeView(view);
            this.overlayWindow = null;
        }
        
        if (this.overlayPanel != null)
        {
            this.overlayPanel.remove();
            this.overlayPanel = null;
        }
        
        return false;
    }
    
    /**
     * Builds and posts the foreground notification, then starts media projection unless
     * captureMode is 4, the mode in which the start action runs a ScreenThread. Every
     * projection-permission command except 7, and the alarm start action, call this first.
     */
    public final void startForegroundNotification()
    {
        final MediaStyle deleteAction = new MediaStyle();
        
        final Intent intent = new Intent("notification.action.STOP");
        
        intent.setPackage(getPackageName());
        
        final PendingIntent stopIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        final String channelId = "TOUCHMACRO_CHANNEL_ID";
        
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        
        builder.setSmallIcon(R.drawable.touchmacro_icon_24);
        
        final String title = getString(R.string.app_name);
        builder.setContentTitle(title);
        
        final String body = getString(R.string.notification_running);
        builder.setContentText(body);
        
        final Bitmap picture = BitmapFactory.decodeResource(getResources(), R.drawable.touchmacro_logo);
        builder.setLargeIcon(picture);
        
        builder.setPriority(0);
        builder.setStyle(deleteAction);
        builder.setColor(Color.RED);
        builder.setContentIntent(stopIntent);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        
        final Notification notification = builder.build();
        
        int type;
        
        final int foregroundType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION;
        
        // From API 29 the foreground type is media projection. From API 30 it also adds the
        // microphone when RECORD_AUDIO is granted. Older releases use the plain startForeground
        // call with id 1000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED)
            {
                type = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
            }
            else
            {
                type = foregroundType;
            }
            
            startForeground(1000, notification, type);
        }
        else
        {
            startForeground(1000, notification);
        }
        
        // Projection starts with the current rotation and density, and onConfigurationChanged
        // later reports rotation changes to the same state object.
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        final int rotation = display.getRotation();
        
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int dpi = metrics.densityDpi;
        
        if (OverlayConfig.captureMode != 4)
        {
            MediaProjectionState.getInstance().init(this.context, dpi, rotation);
        }
    }
    
    /**
     * Runs only from state 1 or 6, and only when an overlay exists. It reloads the macro from the
     * settings path and stops with a toast and message 5 if the macro has no events. Otherwise it
     * switches projection to player mode, starts the PlayerTask once, sets state 2, updates the
     * overlay and starts a new PlayerThread.
     */
    public final void startPlayback()
    {
        if (overlayWindow == null || (state != 1 && state != 6))
        {
            return;
        }
        
        final long limit = ServiceJNI.getInstance().getLongValue(this, 12);
        
        // A negative native value, or one with bit 0x20 set, calls AppIntegrity.verify, and
        // playback continues either way.
        if (limit < 0 || (limit & 0x20) != 0)
        {
            new AppIntegrity().verify(getApplicationContext());
        }
        
        final ServiceJNI service = ServiceJNI.getInstance();
        
        if (screenThread != null)
        {
            final int interval = ScreenThread.interval;
            service.resetLastImage();
        }
        
        // The path is stored on the service as well as used for the new RepeatParser.
        final String macroPath = this.macroPath = this.settings.getMacroPath();
        
        this.macro = new RepeatParser(macroPath);
        
        // Options parsed from the macro file become the global play options.
        OverlayConfig.macroHeader = this.macro.header;
        
        final boolean isEmpty = this.macro.events.isEmpty();
        
        if (isEmpty)
        {
            Toast.makeText(context, R.string.message_error_noevents, Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(5);
            return;
        }
        
        MediaProjectionState.getInstance().setOwner(MediaProjectionOwner.PLAYER);
        
        touchOverlay = null;
        
        // A TapInjector is made only when showTouches is on. Otherwise the player task and
        // stopMacro see null.
        if (OverlayConfig.showTouches)
        {
            final Context context = this.context;
            touchOverlay = new TapInjector(context);
        }
        
        // The task captures touchOverlay when it is built, so the overlay must be set up first.
        // stopMacro cancels the task and clears the field, so the next playback builds a fresh
        // one.
        if (playerTask == null)
        {
            final TapInjector screen = touchOverlay;
            final PlayerTask task = new PlayerTask();
            task.cancelled = false;
            task.current = null;
            task.pending = null;
            
            task.touchOverlay = screen;
            
            this.playerTask = task;
            
            playerTask.start();
        }
        
        // Pauses half a second between starting the task and switching to state 2. An interrupt
        // just ends the pause early.
        try
        {
            Thread.sleep(500);
        }
        catch (InterruptedException e)
        {

        }
        
        state = 2;
        
        final OverlayPanel overlay = overlayWindow;
        
        if (overlay != null)
        {
            overlay.setProgressVisibility(0);
            overlay.setStatus("-");
            overlay.updateState(0, state);
            overlay.setLabel(null);
            overlay.setState(state);
            overlay.setExpanded(true);
            
            // updateOverlay creates overlayPanel together with overlayWindow, so the panel is
            // non-null whenever the window is.
            if (overlayPanel.isExpanded())
            {
                final boolean status = true;
                overlayPanel.setPlaying(status);
            }
        }
        
        // With hideOnPlay the windows are removed right after being updated. They come back only
        // through a later updateOverlay(true).
        if (OverlayConfig.hideOnPlay)
        {
            updateOverlay(false);
        }
        
        // Native value 4 is set before the device names are read back as values 3 and 2 and handed
        // to the PlayerThread.
        final int velocity = 10;
        service.setValue(this, 4, velocity);
        
        final String touchDev = service.getStringValue(this, 3);
        final String keyDev = service.getStringValue(this, 2);
        
        playerThread = new PlayerThread(macro, touchDev, keyDev);
        // The thread calls stopRunnable when it stops, and message 0 is posted one second after it
        // starts.
        playerThread.stopCallback = stopRunnable;
        playerThread.start();
        
        handler.sendEmptyMessageDelayed(0, 1000);
    }
    
    /**
     * Stops projection first, then leaves the foreground with true, which also removes the
     * notification.
     */
    public final void stopForegroundNotification()
    {
        final MediaProjectionState instance = MediaProjectionState.getInstance();
        instance.release();
        stopForeground(true);
    }
    
    /**
     * Returns the service to idle from recording or playback. The pending gesture is recorded
     * first, while state is still 3, because recordEvent ignores events in any other state. Next,
     * a recording is saved and closed and a dialog offers retry. Finally the players, overlay
     * views and native layer are reset. isRecordMode is read before state is overwritten.
     */
    public final synchronized void stopMacro(final String reason)
    {
        final boolean isRecordMode = state == 3;
        
        handler.removeMessages(15);
        handler.removeMessages(4);
        
        sampler.clear();
        
        if (pendingTask != null)
        {
            pendingTask.finish();
            
            // record the pending gesture before stopping
            final int id = 3;
            // Mode 3 moves temp.raw into the macro as a gesture event, with the current time as
            // its event time.
            recordEvent(SystemClock.elapsedRealtime(), id, 0, 0, 0, 0, 0);
            pendingTask = null;
        }
        
        if (state == 3)
        {
            macroPath = settings.getMacroPath();
            state = 1;
            
            if (overlayWindow != null)
            {
                overlayWindow.setState(state);
            }
            
            // The macro is saved before it is closed, and the field is cleared afterwards.
            if (macro != null)
            {
                macro.finish();
                macro.close();
            }
            
            macro = null;
            
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setMessage(R.string.dialog_record_saved);
            builder.setNegativeButton(R.string.button_cancel, new DismissListener(2));
            builder.setPositiveButton(R.string.action_retry, new ActionClickListener(this, 1));
            DialogUtils.show(this, builder);
        }
        
        if (recorder != null)
        {
            recorder.stop();
            recorder = null;
        }
        
        // Kept on the field for the overlay message below. It is null for a plain stop and "by
        // schedule" from the alarm exit action.
        stopReason = reason;
        
        if (playerTask != null)
        {
            playerTask.cancel();
            playerTask = null;
        }
        
        if (playerThread != null)
        {
            playerThread.cancel();
            playerThread = null;
        }
        
        // Set in every case, so playback and alarm states also return to 1.
        state = 1;
        
        if (overlayWindow != null)
        {
            overlayWindow.updateState(8, state);
            overlayWindow.setStatus(null);
            overlayWindow.setLabel(stopReason);
            overlayWindow.setState(state);
            
            // The controller collapses unless it is configured to stay visible. needsRefresh is
            // raised on the panel after every stop.
            if (!OverlayConfig.alwaysExpanded)
            {
                overlayWindow.setExpanded(false);
            }
            
            if (overlayPanel.isExpanded())
            {
                overlayPanel.setPlaying(false);
            }
            
            overlayPanel.needsRefresh = true;
        }
        
        if (touchOverlay != null)
        {
            final WindowManager vm = (WindowManager) getSystemService(WINDOW_SERVICE);
            touchOverlay.remove(vm);
            touchOverlay = null;
        }
        
        // Every stop re-initialises the native layer with the same files directory and
        // libadb_exec.so path that onCreate uses.
        final TouchMacroService context = this.context;
        final ApplicationInfo info = context.getApplicationInfo();
        final String dataDirectory = info.nativeLibraryDir;
        
        final String nativeLib = dataDirectory + "/libadb_exec.so";
        
        final TouchMacroService c = TouchMacroService.this.context;
        final String path = getFilesDir().getAbsolutePath();
        ServiceJNI.getInstance().Init(c, path, nativeLib);
        
        handler.removeMessages(0);
        
        handler.removeMessages(10);
        
        // Projection leaves recorder mode if the stop ended a recording and player mode otherwise,
        // which is why isRecordMode was captured before state changed.
        MediaProjectionState.getInstance().releaseOwner(isRecordMode ? MediaProjectionOwner.RECORDER : MediaProjectionOwner.PLAYER);
        
        // Back at idle with no projection recording or macro view, so the foreground notification
        // and projection are dropped.
        if (canStartRecording())
        {
            stopForegroundNotification();
        }
    }
    
    @Override
    public final IBinder onBind(final Intent intent)
    {
        return localBinder;
    }
    
    /**
     * Passes rotation changes to the projection state, and re-lays out the panel if one exists.
     */
    @Override
    public final void onConfigurationChanged(final Configuration config)
    {
        super.onConfigurationChanged(config);
        
        final WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display = manager.getDefaultDisplay();
        final int rotation = display.getRotation();
        
        final MediaProjectionState state = MediaProjectionState.getInstance();
        
        state.onRotationChanged(this, rotation);
        
        if (overlayPanel != null)
        {
            overlayPanel.reposition();
        }
    }
    
    /**
     * Loads MacroPrefs and reads the touch and key device names from the play_suspend preferences,
     * which are empty when unset. It then initialises the native layer with the files directory
     * and the libadb_exec.so path in the native library directory.
     */
    @Override
    public final void onCreate()
    {
        super.onCreate();
        
        context = this;
        OverlayConfig.serviceCreated = true;
        
        settings = new MacroPrefs(this, false);
        
        // Both preference reads hold the MacroPrefs.class lock.
        synchronized (MacroPrefs.class)
        {
            touchDevice = getSharedPreferences("play_suspend", MODE_PRIVATE).getString("touch_device", "");
        }
        
        synchronized (MacroPrefs.class)
        {
            keyDevice = this.settings.context.getSharedPreferences("play_suspend", MODE_PRIVATE).getString("key_device", "");
        }
        
        final String nativeLib = context.getApplicationInfo().nativeLibraryDir + "/libadb_exec.so";
        PlayerThread.adbPath = nativeLib;
        
        final String initResult = ServiceJNI.getInstance().Init(this.context, getFilesDir().getAbsolutePath(), nativeLib);
        
        // A "Retry" result from Init calls AppIntegrity.verify, and any other result is ignored.
        if (Objects.equals(initResult, "Retry"))
        {
            new AppIntegrity().verify(getApplicationContext());
        }
        
        startedAt = SystemClock.elapsedRealtime();
        alarmController = new SoundSettings(4);
    }
    
    @Override
    public final void onDestroy()
    {
        // Passing false always takes the removal path, so both overlay views are gone before the
        // service ends. Threads a stop action did not end are ended here.
        updateOverlay(false);
        
        if (watchdog != null)
        {
            watchdog.cancel();
        }
        
        if (playerThread != null)
        {
            playerThread.cancel();
        }
        
        if (screenThread != null)
        {
            screenThread.interrupt();
        }
        
        if (playerTask != null)
        {
            playerTask.cancel();
        }
        
        super.onDestroy();
        
        final MediaProjectionState instance = MediaProjectionState.getInstance();
        instance.release();
        
        if (serviceState != 0)
        {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. That happens, for example, after a sticky restart set serviceState
            // without registering, and the exception is ignored.
            try
            {
                unregisterReceiver(commandReceiver);
            }
            catch (final IllegalArgumentException ignore)
            {
            
            }
        }
        
        serviceState = 0;
    }
    
    /**
     * Every path returns START_STICKY except a failed overlay creation, so the system restarts a
     * killed service with a null intent.
     */
    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        Objects.toString(intent);
        
        context = this;
        
        // A null intent means the system restarted the service. If the service was left enabled,
        // it marks itself running and restores the overlay, but it does not register the receiver
        // or start threads as the start action does.
        if (intent == null)
        {
            if (!this.settings.wasRunning())
            {
                return START_STICKY;
            }
            
            final int serviceRunning = 2;
            serviceState = serviceRunning;
            
            if (!updateOverlay(true))
            {
                settings.setRunning(false);
                return START_NOT_STICKY;
            }
        }
        else
        {
            final String actionStart = "com.welrovio.service_start";
            
            if (actionStart.equals(intent.getAction()))
            {
                final int serviceRunning = 2;
                serviceState = serviceRunning;
                
                if (!updateOverlay(true))
                {
                    settings.setRunning(false);
                    return START_NOT_STICKY;
                }
                
                // The enabled flag is stored so that a later null-intent restart brings the
                // overlay back.
                settings.setRunning(true);
                
                // The adb runner names the device's touch and key input devices; they are kept
                // for the watchdog and for later starts.
                if (intent.getStringExtra("dev_name") != null)
                {
                    touchDevice = intent.getStringExtra("dev_name");
                    keyDevice = intent.getStringExtra("dev_key_name");
                    getSharedPreferences("play_suspend", MODE_PRIVATE).edit().putString("touch_device", touchDevice)
                            .putString("key_device", keyDevice).apply();
                }
                
                startedAt = SystemClock.elapsedRealtime();
                
                final IntentFilter filter = new IntentFilter();
                
                filter.addAction("android.intent.action.SCREEN_OFF");
                filter.addAction("com.welrovio.touchmacro.alarm.service.EXIT");
                filter.addAction("com.welrovio.touchmacro.BROAD_CAST_MEDIA_PROJECTION");
                filter.addAction("notification.action.STOP");
                filter.addAction("com.welrovio.touchmacro.integrity.error");
                
                // Above API 33 the receiver is registered as not exported, and older releases use
                // the plain call.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
                {
                    registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                }
                else
                {
                    registerReceiver(commandReceiver, filter);
                }
                
                final int screenRecord = 4;
                
                // Capture mode 4 uses a ScreenThread instead of projection. Any other mode
                // interrupts and drops an existing ScreenThread.
                if (OverlayConfig.captureMode == screenRecord)
                {
                    if (this.screenThread == null)
                    {
                        final TouchMacroService context = this.context;
                        final ScreenThread thread = new ScreenThread();
                        thread.frameCount = 0;
                        thread.service = context;
                        
                        this.screenThread = thread;
                    }
                    
                    // A thread that is already running is kept as it is.
                    if (this.screenThread.getState() == Thread.State.NEW)
                    {
                        this.screenThread.start();
                    }
                }
                else
                {
                    final ScreenThread thread = this.screenThread;
                    
                    if (thread != null)
                    {
                        thread.interrupt();
                    }
                    
                    this.screenThread = null;
                }
                
                // The watchdog is created once, with the stored device names, the shared handler
                // and touchOverlay as it is at this moment.
                if (watchdog == null)
                {
                    final Handler handler = this.handler;
                    final String touchDev = this.touchDevice;
                    final String keyDev = this.keyDevice;
                    
                    final TapInjector screen = this.touchOverlay;
                    
                    final Watchdog wd = new Watchdog();
                    wd.cancelled = false;
                    wd.touchInput = null;
                    wd.keyInput = null;
                    wd.touchReady = false;
                    wd.keyReady = false;
                    wd.touchDevice = touchDev;
                    wd.keyDevice = keyDev;
                    wd.handler = handler;
                    
                    wd.touchOverlay = screen;
                    
                    this.watchdog = wd;
                    
                    wd.start();
                }
            }
            else if ("com.welrovio.service_stop".equals(intent.getAction()))
            {
                // The stop action tears down in order: watchdog, player thread, alarms and
                // projection. Then, if the service was running, it removes the overlay, the
                // receiver and the current macro, and after a 200 ms pause runs kill-server
                // through libadb_exec.so.
                if (watchdog != null)
                {
                    watchdog.cancel();
                    watchdog = null;
                }
                
                if (playerThread != null)
                {
                    playerThread.cancel();
                    playerThread = null;
                }
                
                if (alarmController != null)
                {
                    alarmController.stop(this);
                }
                
                MediaProjectionState.getInstance().release();
                
                if (serviceState != 0)
                {
                    sampler.clear();
                    settings.setRunning(false);
                    updateOverlay(false);
                    
                    int serviceRunning = 2;
                    // The receiver is unregistered only in state 2, where the start action
                    // registered it; after a null-intent restart it was not, and the exception is
                    // ignored as in onDestroy.
                    if (serviceState == serviceRunning)
                    {
                        try
                        {
                            unregisterReceiver(commandReceiver);
                        }
                        catch (final IllegalArgumentException ignore)
                        {
                        
                        }
                        stopMacro(null);
                    }
                    
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException ignore)
                    {
                    
                    }
                    
                    StringBuilder sb = new StringBuilder();
                    TouchMacroService handle = context;
                    String dir = handle.getApplicationInfo().nativeLibraryDir;
                    sb.append(dir);
                    sb.append("/libadb_exec.so");
                    dir = sb.toString();
                    
                    ServiceJNI.getInstance().exec(dir + " kill-server", 2000);
                    
                    if (screenThread != null)
                    {
                        screenThread.interrupt();
                        screenThread = null;
                    }
                }
                
                stopForeground(true);
                
                // serviceState is reset last, so onDestroy skips unregistering.
                serviceState = 0;
            }
            else if ("com.welrovio.service.media.projection.permission".equals(intent.getAction()))
            {
                // A missing command reads as -1 and only starts the foreground notification. 7
                // drops the foreground when idle. Any other command goes foreground first, then 1
                // plays, 2 offers the record-mode choice, 4 enters macro view and 5 shows the
                // record options.
                int command = intent.getIntExtra("command", -1);
                
                if (command == 7)
                {
                    if (canStartRecording())
                    {
                        stopForegroundNotification();
                    }
                }
                else
                {
                    startForegroundNotification();
                    if (command != 1)
                    {
                        if (command != 2)
                        {
                            if (command != 4)
                            {
                                if (command == 5)
                                {
                                    if (overlayWindow != null)
                                    {
                                        overlayWindow.selectFile(this);
                                    }
                                }
                            }
                            else if (overlayWindow != null)
                            {
                                MediaProjectionState.getInstance().setOwner(MediaProjectionOwner.MACRO_VIEW);
                                overlayWindow.macroViewCheck.setChecked(true);
                                overlayPanel.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
                            String[] custom = {getString(R.string.mt_screen_record_service), getString(R.string.mt_screen_record_media)};
                            Integer[] icons = {R.drawable.touchmacro_logo, R.drawable.baseline_audio_file_24};
                            ChoiceAdapter adapter = new ChoiceAdapter(this, R.layout.media_choice_items, custom);
                            adapter.icons = Arrays.asList(icons);
                            int title = R.string.dialog_record_mode;
                            int index = 0;
                            builder.setTitle(title);
                            // Item 0 is preselected, and the click listener is built with the same
                            // 0.
                            builder.setSingleChoiceItems(adapter, index, new ActionClickListener(this, index));
                            DialogUtils.show(this, builder);
                        }
                    }
                    else
                    {
                        startPlayback();
                    }
                }
            }
            else if ("com.welrovio.service.alarm.start".equals(intent.getAction()))
            {
                // Goes foreground, hands the controller a new alarm_start intent with alarm set to
                // true, then sets state 6 so that a later play-start action is accepted by
                // startPlayback. A recording in progress is saved and closed first.
                if (state == 3)
                {
                    stopMacro(null);
                }
                
                startForegroundNotification();
                
                Intent i = new Intent();
                i.putExtra("alarm", true);
                i.setAction("com.welrovio.alarm_start");
                
                if (alarmController != null)
                {
                    SoundSettings setting = alarmController;
                    TouchMacroService handle = context;
                    setting.handle(handle, i, touchDevice, keyDevice);
                }
                
                state = 6;
                
                if (overlayWindow != null)
                {
                    overlayWindow.setState(state);
                    overlayWindow.setInfo((String) alarmController.title);
                }
            }
            else if ("com.welrovio.service.alarm.play.start".equals(intent.getAction()))
            {
                startPlayback();
            }
            else if ("com.welrovio.service.macro.stop".equals(intent.getAction()))
            {
                stopMacro(null);
            }
            else if ("com.welrovio.service.alarm.exit".equals(intent.getAction()))
            {
                stopMacro("by schedule");
            }
            else if ("com.welrovio.touchmacro.service.controller.visible".equals(intent.getAction()))
            {
                // A missing extra counts as visible, and the window's root view is shown or hidden
                // directly; without a window there is nothing to show or hide.
                boolean before = intent.getBooleanExtra("visibility", true);
                
                if (overlayWindow != null)
                {
                    View v = overlayWindow.rootView;
                    
                    if (before)
                    {
                        v.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        v.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                // The four alarm_* actions fall through to alarmController.handle with the stored
                // device names. The record-info action shows the overlay's info and may drop the
                // foreground, and any other action is ignored. The action must be non-null here,
                // or requireNonNull throws.
                String setupAction = intent.getAction();
                Objects.requireNonNull(setupAction);
                
                if (!setupAction.equals("com.welrovio.alarm_setup"))
                {
                    setupAction = intent.getAction();
                    Objects.requireNonNull(setupAction);
                    
                    if (!setupAction.equals("com.welrovio.alarm_fire"))
                    {
                        setupAction = intent.getAction();
                        Objects.requireNonNull(setupAction);
                        
                        if (!setupAction.equals("com.welrovio.alarm_start"))
                        {
                            setupAction = intent.getAction();
                            Objects.requireNonNull(setupAction);
                            
                            if (!setupAction.equals("com.welrovio.alarm_stop"))
                            {
                                if ("com.welrovio.service.screen.record.info".equals(intent.getAction()))
                                {
                                    if (overlayWindow != null)
                                    {
                                        overlayWindow.showRecordInfo(this);
                                    }
                                    
                                    if (canStartRecording())
                                    {
                                        stopForegroundNotification();
                                        return START_STICKY;
                                    }
                                }
                                
                                return START_STICKY;
                            }
                        }
                    }
                }
                
                String touchDeviceName = touchDevice;
                String keyDeviceName = keyDevice;
                
                if (alarmController != null)
                {
                    SoundSettings alarm = alarmController;
                    TouchMacroService svc = context;
                    alarm.handle(svc, intent, touchDeviceName, keyDeviceName);
                }
            }
        }
        
        return START_STICKY;
    }
}
