/*
 * Click listener tied to the TouchEditSelectedActivity given at construction, passing that
 * activity and the clicked view to the static forwardConfirmClick, where the handling lives.
 */
package i2;

import android.view.View;

import com.welrovio.touchmacro.TouchEditSelectedActivity;

/**
 * Forwards the click to TouchEditSelectedActivity.forwardConfirmClick.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    private final TouchEditSelectedActivity activity;

    public ConfirmClickListener(TouchEditSelectedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        TouchEditSelectedActivity.forwardConfirmClick(activity, view);
    }
}
