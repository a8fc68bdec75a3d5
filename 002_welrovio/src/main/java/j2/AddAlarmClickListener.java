/*
 * Click listener tied to one AlarmSettingActivity, passing that activity and the clicked view to
 * the static forwardAddAlarmClick, where the handling lives.
 */
package j2;

import android.view.View;

import com.welrovio.touchmacro.pro.AlarmSettingActivity;

/**
 * Forwards the click to AlarmSettingActivity.forwardAddAlarmClick.
 */
public final class AddAlarmClickListener implements View.OnClickListener {
    private final AlarmSettingActivity activity;

    public AddAlarmClickListener(AlarmSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AlarmSettingActivity.forwardAddAlarmClick(activity, view);
    }
}
