/*
 * Click listener tied to one AlarmAddActivity, handing that activity and the clicked view to the
 * static forwardShowTimePicker, where the handling lives.
 */
package j2;

import android.view.View;

import com.welrovio.touchmacro.pro.AlarmAddActivity;

/**
 * Forwards the click to AlarmAddActivity.forwardShowTimePicker.
 */
public final class TimePickerOpenListener implements View.OnClickListener {
    private final AlarmAddActivity activity;

    public TimePickerOpenListener(AlarmAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AlarmAddActivity.forwardShowTimePicker(activity, view);
    }
}
