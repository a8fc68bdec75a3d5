/*
 * List item listener tied to one AlarmSettingActivity. It passes all four callback arguments
 * unchanged to the static forwardAlarmItemClick: the list, the tapped row view, its position and
 * its id.
 */
package j2;

import android.view.View;
import android.widget.AdapterView;

import com.welrovio.touchmacro.pro.AlarmSettingActivity;

/**
 * Forwards a tap on an alarm to AlarmSettingActivity.forwardAlarmItemClick.
 */
public final class AlarmItemClickListener implements AdapterView.OnItemClickListener {
    private final AlarmSettingActivity activity;

    public AlarmItemClickListener(AlarmSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlarmSettingActivity.forwardAlarmItemClick(activity, parent, view, position, id);
    }
}
