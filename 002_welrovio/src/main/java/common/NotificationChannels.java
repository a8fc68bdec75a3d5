/*
 * Registers three notification channels under the id constants below, with names from string
 * resources. From Android 8.0 on, a notification posted to a channel id needs that channel to
 * exist, so createChannels has to run before one is posted.
 */
package common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.welrovio.touchmacro.pro.R;

/**
 * The notification channels of the services and the schedules.
 */
public class NotificationChannels {
    public static final String CHANNEL_SERVICE = "TOUCHMACRO_CHANNEL_ID";
    public static final String CHANNEL_ALARM = "TOUCHMACRO_ALARM";
    public static final String CHANNEL_SCHEDULE = "TOUCHMACRO_SCHEDULE";

    private final Context context;

    public NotificationChannels(Context context) {
        this.context = context;
    }

    public void createChannels() {
        // Channels exist only from Android 8.0 (API 26); earlier versions post notifications
        // without them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_SERVICE,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // Only the alarm channel has high importance; the other two are low.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ALARM,
                context.getString(R.string.alarm_title), NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_SCHEDULE,
                context.getString(R.string.schedule), NotificationManager.IMPORTANCE_LOW));
    }
}
