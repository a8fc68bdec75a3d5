/*
 * Runs the alarm schedule as a foreground service and carries out each alarm when it fires. On
 * creation it loads the stored alarms, schedules the next one, registers an end receiver and posts
 * a media-style notification with an end button. Later intents arrive through onStartCommand: an
 * ALARM_FIRE either opens FullScreenActivity with a start alarm or sends a macro stop to the
 * runner service, then reschedules. The foreground notification is rebuilt from the shared builder
 * field each time the next alarm changes. The static running flag reports the state to other
 * classes.
 */
package com.welrovio.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.welrovio.touchmacro.TouchMacroService;
import com.welrovio.touchmacro.pro.MyAccessibilityService;
import com.welrovio.touchmacro.pro.R;

import f2.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Locale;

import p2.AppLog;
import common.NotificationChannels;
import common.ServiceAction;

import e2.AlarmData;
import schedule.AlarmBinder;
import schedule.AlarmSerializer;

public class AlarmService extends Service {
    static String TAG = "AlarmService";
    /**
     * Used both by startForeground and by showScheduleNotification, so every schedule update
     * replaces the foreground notification instead of adding a second one.
     */
    static int FOREGROUND_NOTIFICATION_ID = 9000;
    /**
     * A separate id lets the alarm notification sit beside the schedule notification; each new
     * alarm replaces the previous one under this id.
     */
    static int ALARM_NOTIFICATION_ID = 9001;
    Context appContext;

    /**
     * devName and devKeyName are set only by SERVICE_START and are forwarded to FullScreenActivity
     * on a start alarm. They stay null if an alarm fires before any start command reaches this
     * instance.
     */
    String devName;
    String devKeyName;
    /**
     * Static so isRunning() can be read without a binding. It is set true only on SERVICE_START
     * and cleared on every path that stops the service.
     */
    static boolean running;
    /**
     * Created in onCreate and reused by showScheduleNotification, so the MediaStyle and end action
     * set there persist across later updates.
     */
    private NotificationCompat.Builder builder;
    private AlarmBinder binder  = new AlarmBinder();
    AlarmScheduler alarmScheduler;

    public static boolean isRunning() {
        return running;
    }

    /**
     * Wakes the device if needed and posts an ongoing high-priority alarm notification whose
     * full-screen and content intents both open FullScreenActivity.
     */
    void showAlarmNotification(AlarmData alarm){
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;

        // From API 23 the flag is FLAG_IMMUTABLE alone rather than combined with
        // FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock is taken only when the screen is off, so the full-screen intent
        // below can be delivered. No reference to it is kept, so it ends by its timeout.
        if (!powerManager.isInteractive()) {
            powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "notification.wakelock").acquire(10*1000L /*10 seconds*/);
        }

        Intent intent = new Intent(this, FullScreenActivity.class);
        intent.setAction("notification.show");
        // The fixed request code 99 means every alarm notification shares one pending intent for
        // FullScreenActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 99, intent, flag);

        SimpleDateFormat format = new SimpleDateFormat("MMM dd(E) HH:mm");


        NotificationCompat.Builder  builder = new NotificationCompat.Builder(this, NotificationChannels.CHANNEL_ALARM);
        builder.setSmallIcon(R.drawable.alarm)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setSound(null)
                .setContentTitle(alarm.macroName) .setContentText("알람시간 " + format.format(System.currentTimeMillis()) )
                .setFullScreenIntent(pendingIntent, true)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_ALARM);



        notificationManager.notify(ALARM_NOTIFICATION_ID, builder.build());

    }

    /**
     * Bit 0 of flag selects start or stop. For example, flag 3 has bit 0 set, so the title uses
     * nextAlarms[0] with the start string. Flag 2 has it clear, so the title uses nextAlarms[1]
     * with the stop string. The matching array slot must be filled by findAlarms beforehand.
     */
    void showScheduleNotification(int flag ,long   timeSpec, AlarmData[] nextAlarms  ){
        SimpleDateFormat format = new SimpleDateFormat("MMM dd(E) HH:mm", Locale.getDefault());
        String  nextTime = format.format(timeSpec);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String  msg = "";
        if( (flag &1) !=0) {
            msg += getString(R.string.start_macro);
        } else {
            msg += getString(R.string.stop_macro);
        }
        msg+= " • ";
        msg +=nextTime ;

        String title = getString(R.string.schedule);
        if( (flag &1) !=0) {
            title+=" - " + nextAlarms[0].macroName;
        } else {
            title+=" - " + nextAlarms[1].macroName;
        }


        // Only the title and text change; notifying under the foreground id updates the existing
        // notification in place.
        builder.setContentTitle(title);

        builder.setContentText(msg) ;

        notificationManager.notify(FOREGROUND_NOTIFICATION_ID, builder.build());

        Toast.makeText(this, title+"\r\n"+msg,Toast.LENGTH_SHORT).show();


    }

    public AlarmService() {
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Every bind returns the same AlarmBinder instance, which onUnbind and onDestroy release.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int flag =  PendingIntent.FLAG_UPDATE_CURRENT ;
        if( Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        appContext  = this;

        alarmScheduler = new AlarmScheduler(this);
        alarmScheduler.loadAlarms(this,true);
        // Existing alarms are cancelled before scheduleNext registers the next one. The
        // ALARM_SETUP and ALARM_FIRE paths use the same cancel-then-schedule order.
        alarmScheduler.cancelAlarms();

        long timeSpec  =  alarmScheduler.scheduleNext();
        AlarmData[] nextAlarms = new AlarmData[2] ;

        SimpleDateFormat format = new SimpleDateFormat("MMM dd(E) HH:mm", Locale.getDefault());
        String  startTime = format.format(timeSpec);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // No reference to this two-minute wake lock is kept, so it is released only by its
        // timeout.
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"touchmacro").acquire(2*60*1000L /*2 minutes*/);

        // The action matches the first filter entry registered below, so tapping the end button
        // reaches alarmEndReceiver.
        Intent endIntent = new Intent("com.example.touchmacro.notification.alarm.end");
        PendingIntent endPendingIntent   = PendingIntent.getBroadcast(this,0, endIntent, flag);

        MediaStyle style =   new MediaStyle();

        // Index 0 is the end action added below, the only action, so it stays visible in the
        // compact view.
        style.setShowActionsInCompactView(0);


        builder = new NotificationCompat.Builder(this,NotificationChannels.CHANNEL_SCHEDULE);


        builder.setSmallIcon(R.drawable.alarm)
                .setContentText( startTime )
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(null)
                .setStyle(style)
                .addAction(R.drawable.ic_close, getString(R.string.menu_end), endPendingIntent);
        Notification notification=    builder.build();
        // startForeground must run before showScheduleNotification, which rebuilds the same
        // builder and notifies under the same id to add the title.
        startForeground(FOREGROUND_NOTIFICATION_ID,notification);
        // findAlarms fills nextAlarms for the scheduler's nextAlarmTime, and its returned flag
        // picks the start or stop slot shown in the notification.
        int nextAlarmFlag  = alarmScheduler.findAlarms(alarmScheduler.nextAlarmTime, nextAlarms);
        showScheduleNotification(nextAlarmFlag, timeSpec, nextAlarms );
        // register BroadCastReceiver
        IntentFilter  intentFilter =  new IntentFilter();
        intentFilter.addAction("com.example.touchmacro.notification.alarm.end");
        intentFilter.addAction("com.example.touchmacro.BROAD_CAST_MEDIA_PROJECTION");
        // Registered here and unregistered in onDestroy, so the two calls stay paired for each
        // service instance.
        registerReceiver(alarmEndReceiver,intentFilter);

        AppLog.info(TAG,"onCreate(X)");
    }


    /**
     * Only the end action is handled. The media projection action is in the filter but has no
     * case, so it is ignored here.
     */
    BroadcastReceiver  alarmEndReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || intent.getAction() == null) return;
            String action = intent.getAction();
            switch(action) {
                case   "com.example.touchmacro.notification.alarm.end":
                    alarmScheduler.cancelAlarms();
                    stopForeground(true);
                    stopSelf();
                    running = false;
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Releases the binder and cancels the scheduled alarms before the receiver registered in
        // onCreate is removed.
        binder.release();
        alarmScheduler.cancelAlarms();
        super.onDestroy();
        unregisterReceiver(alarmEndReceiver);
        stopForeground(true);
        AppLog.info(TAG,"onDestroy(X)");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process is killed delivers a null intent; it is ignored, and
        // START_STICKY keeps the service restartable.
        if(intent == null || intent.getAction() == null) {
            return  START_STICKY;
        }

        AppLog.info(TAG,"onStartCommand:"+intent.getAction());
        if(intent.getAction().equals(ServiceAction.SERVICE_START.getAction())) {

            boolean keepWake = intent.getBooleanExtra("alarm.keep_wake", false);
            devName= intent.getStringExtra("dev_name");
            devKeyName= intent.getStringExtra("dev_key_name");
            WindowManager windowManager =  (WindowManager)  getSystemService(Context.WINDOW_SERVICE);

            // Only SERVICE_START marks the service running. onCreate alone leaves the flag false.
            running = true;

        } else if(intent.getAction().equals(ServiceAction.SERVICE_STOP.getAction())) {
            // stop service
            alarmScheduler.cancelAlarms();
            stopForeground(true);
            stopSelf();
            running = false;
        } else if(intent.getAction().equals(ServiceAction.ALARM_SETUP.getAction())) {
            // Reloads and reschedules after the alarm list changes. The foreground notification
            // text is not refreshed on this path.
            alarmScheduler.loadAlarms(this,false);
            alarmScheduler.cancelAlarms();
            long nextSchedule   = alarmScheduler.scheduleNext();
        } else if(intent.getAction().equals(ServiceAction.ALARM_FIRE.getAction())) {
            alarmScheduler.loadAlarms(this,false);
            // EXTRA_TIME defaults to 0 when absent and is the time findAlarms matches against;
            // EXTRA_FLAG carries the start/stop bit.
            int   timeInt = intent.getIntExtra(AlarmScheduler.EXTRA_TIME,0);
            int   flag = intent.getIntExtra(AlarmScheduler.EXTRA_FLAG,0);
            AppLog.info(TAG,"onStartCommand: time:" +timeInt + " flag="+flag);
            AlarmData[] alarms = new AlarmData[2];
            AlarmData[] nextAlarms = new AlarmData[2];

            alarmScheduler.loadAlarms(this,false);
            alarmScheduler.cancelAlarms();
            // Records whether this alarm starts or stops a macro before the next schedule is
            // computed.
            alarmScheduler.setMacroStarted( (flag&1) !=0);

            // Fills alarms for the fired time: slot 0 is read as the start alarm and slot 1 as the
            // stop alarm below.
            int  nextAlarmFlag = alarmScheduler.findAlarms(timeInt, alarms);
            long nextSchedule = alarmScheduler.scheduleNext();
            // A zero schedule means no future alarm exists, so the service stops itself entirely
            // once this alarm's start or stop below has been handed on.
            if(nextSchedule == 0) {

                alarmScheduler.cancelAlarms();
                stopForeground(true);
                stopSelf();
                running = false;

            } else {
                nextAlarmFlag =  alarmScheduler.findAlarms(alarmScheduler.nextAlarmTime,nextAlarms);
                showScheduleNotification(nextAlarmFlag,nextSchedule,  nextAlarms);
            }
            // The else branch runs when bit 0 is clear, and also when it is set but no start alarm
            // was found for this time.
            if((flag &1) !=0 &&  (alarms[0] != null)) {
                AppLog.info(TAG, "onStartCommand:Alarm Fire.1 time=" + AlarmStore.formatTime(timeInt)+ " alarm="+ alarms[0].macroName);

                showAlarmNotification( alarms[0]);

                Intent dialogIntent = new Intent(this, FullScreenActivity.class);

                dialogIntent.putExtra("alarm", AlarmSerializer.serialize(alarms[0]));
                dialogIntent.putExtra("flag", flag);
                dialogIntent.putExtra("dev_name", devName);
                dialogIntent.putExtra("dev_key_name", devKeyName);
                // NEW_TASK is required to start an activity from a service context; CLEAR_TASK
                // replaces any existing task for it.
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(dialogIntent);

            } else {
                Intent it =null;
                // Runner type 1 sends the stop to the accessibility service; every other value
                // sends it to TouchMacroService.
                if( AppSettings.runnerType ==1) {
                    it=  new Intent(this, MyAccessibilityService.class);
                }
                else {  // adb
                    it = new Intent(this, TouchMacroService.class);
                }

                // The alarm extra marks the stop as coming from a scheduled alarm rather than from
                // the user.
                it.putExtra("alarm",true);
                it.setAction(ServiceAction.SERVICE_MACRO_STOP.getAction());
                startService(it);
                if(alarms[1] == null ) {
                    AppLog.info(TAG, "onStartCommand:Alarm Fire.2 time=" + AlarmStore.formatTime(timeInt)
                            + "alarms= error");
                } else {
                    AppLog.info(TAG, "onStartCommand:Alarm Fire.2 time=" + AlarmStore.formatTime(timeInt)
                            + "alarms=" + alarms[1].macroName);
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the binder on unbind as well as in onDestroy, so release may run twice for one
        // instance.
        binder.release();
        return super.onUnbind(intent);
    }



}
