/*
 * Click listener tied to the TouchEditSelectedActivity given at construction, passing that
 * activity and the clicked view to the static forwardCancelClick, where the handling lives.
 */
package i2;

import android.view.View;

import com.welrovio.touchmacro.TouchEditSelectedActivity;

/**
 * Forwards the click to TouchEditSelectedActivity.forwardCancelClick.
 */
public final class CancelClickListener implements View.OnClickListener {
    private final TouchEditSelectedActivity activity;

    public CancelClickListener(TouchEditSelectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        TouchEditSelectedActivity.forwardCancelClick(activity, view);
    }
}
