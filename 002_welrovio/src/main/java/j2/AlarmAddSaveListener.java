/*
 * Click listener tied to one AlarmAddActivity, handing that activity and the clicked view to the
 * static forwardSaveAlarm, where the handling lives.
 */
package j2;

import android.view.View;

import com.welrovio.touchmacro.pro.AlarmAddActivity;

/**
 * Forwards the click to AlarmAddActivity.forwardSaveAlarm.
 */
public final class AlarmAddSaveListener implements View.OnClickListener {
    private final AlarmAddActivity activity;

    public AlarmAddSaveListener(AlarmAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AlarmAddActivity.forwardSaveAlarm(activity, view);
    }
}
