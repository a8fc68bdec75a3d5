/*
 * Click listener tied to one AlarmAddActivity, handing that activity and the clicked view to the
 * static forwardCancelEdit, where the handling lives.
 */
package j2;

import android.view.View;

import com.welrovio.touchmacro.pro.AlarmAddActivity;

/**
 * Forwards the click to AlarmAddActivity.forwardCancelEdit.
 */
public final class AlarmAddCancelListener implements View.OnClickListener {
    private final AlarmAddActivity activity;

    public AlarmAddCancelListener(AlarmAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AlarmAddActivity.forwardCancelEdit(activity, view);
    }
}
