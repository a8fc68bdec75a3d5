/*
 * Click listener tied to one USBDebugSetupActivity, passing that activity and the clicked view to
 * the static forwardDoneClick, where the handling lives.
 */
package listeners;

import android.view.View;

import com.welrovio.touchmacro.pro.USBDebugSetupActivity;

/**
 * Forwards the click to USBDebugSetupActivity.forwardDoneClick.
 */
public final class HelpClickListener implements View.OnClickListener {
    private final USBDebugSetupActivity activity;

    public HelpClickListener(USBDebugSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        USBDebugSetupActivity.forwardDoneClick(activity, view);
    }
}
