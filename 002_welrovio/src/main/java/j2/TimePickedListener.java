/*
 * Click listener that keeps the activity and the MaterialTimePicker it was attached to. The click
 * then passes both to forwardTimePicked with the clicked view, so the handler receives that exact
 * picker instance.
 */
package j2;

import android.view.View;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.welrovio.touchmacro.pro.AlarmAddActivity;

/**
 * Forwards the time picker's OK to AlarmAddActivity.forwardTimePicked.
 */
public final class TimePickedListener implements View.OnClickListener {
    private final AlarmAddActivity activity;
    private final MaterialTimePicker picker;

    public TimePickedListener(AlarmAddActivity activity, MaterialTimePicker picker) {
        this.activity = activity;
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        AlarmAddActivity.forwardTimePicked(activity, picker, view);
    }
}
