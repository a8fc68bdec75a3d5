/*
 * Click listener tied to one USBDebugSetupActivity, passing that activity and the clicked view to
 * the static forwardCardClick, where the handling lives.
 */
package listeners;

import android.view.View;

import com.welrovio.touchmacro.pro.USBDebugSetupActivity;

/**
 * Forwards the click to USBDebugSetupActivity.forwardCardClick.
 */
public final class WirelessCardClickListener implements View.OnClickListener {
    private final USBDebugSetupActivity activity;

    public WirelessCardClickListener(USBDebugSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        USBDebugSetupActivity.forwardCardClick(activity, view);
    }
}
