/*
 * Click listener tied to one RecordInstructionActivity, passing that activity and the clicked view
 * to the static handleRecordClick, where the handling lives.
 */
package listeners;

import android.view.View;

import com.welrovio.touchmacro.pro.RecordInstructionActivity;

/**
 * Forwards the click to RecordInstructionActivity.handleRecordClick.
 */
public final class RecordClickListener implements View.OnClickListener {
    private final RecordInstructionActivity activity;

    public RecordClickListener(RecordInstructionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RecordInstructionActivity.handleRecordClick(activity, view);
    }
}
