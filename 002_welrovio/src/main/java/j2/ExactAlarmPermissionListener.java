/*
 * Click listener tied to one AlarmSettingActivity, passing that activity and the clicked view to
 * the static forwardRequestExactAlarm, where the handling lives.
 */
package j2;

import android.view.View;

import com.welrovio.touchmacro.pro.AlarmSettingActivity;

/**
 * Forwards the click to AlarmSettingActivity.forwardRequestExactAlarm.
 */
public final class ExactAlarmPermissionListener implements View.OnClickListener {
    private final AlarmSettingActivity activity;

    public ExactAlarmPermissionListener(AlarmSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AlarmSettingActivity.forwardRequestExactAlarm(activity, view);
    }
}
