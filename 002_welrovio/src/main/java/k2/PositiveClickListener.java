/*
 * Click listener tied to one DialogActivity, handing that activity and the clicked view to the
 * static dispatchPositiveClick, where the handling lives.
 */
package k2;

import android.view.View;

import com.welrovio.touchmacro.pro.adapter.DialogActivity;

/**
 * Forwards the positive button's click to DialogActivity.
 */
public final class PositiveClickListener implements View.OnClickListener {
    private final DialogActivity activity;

    public PositiveClickListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        DialogActivity.dispatchPositiveClick(activity, view);
    }
}
