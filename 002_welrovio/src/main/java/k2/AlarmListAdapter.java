/*
 * List adapter that fills each alarm row from an AlarmData and edits those objects in place. The
 * checkbox writes the alarm's enabled flag. In edit mode, the delete button removes the alarm from
 * the adapter's item list and refreshes the list. Nothing here persists the changes.
 */
package k2;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welrovio.alarm.AlarmStore;
import com.welrovio.touchmacro.pro.R;

import java.util.List;

import adapter.RowAdapter;

import e2.AlarmData;

/**
 * Rows of alarms: start time, macro, uptime, an enabled box and the overlap mark; in edit mode
 * each row can be deleted.
 */
public class AlarmListAdapter extends RowAdapter<AlarmData> {
    private boolean editMode;

    public AlarmListAdapter(Context context, List<AlarmData> alarms) {
        super(context, R.layout.alarm_list_item, alarms);
    }

    public void setEditMode(boolean editMode) {
        // Read only in bind, so rows already on screen keep their old delete visibility until they
        // are bound again.
        this.editMode = editMode;
    }

    @Override
    protected void bind(View row, AlarmData alarm) {
        ((TextView) row.findViewById(R.id.alarm_time)).setText(AlarmStore.formatTime(alarm.startTime));
        ((TextView) row.findViewById(R.id.alarm_macro)).setText(alarm.macroName);
        ((TextView) row.findViewById(R.id.alarm_uptime)).setText(context.getString(R.string.alarm_uptime, alarm.uptime));
        row.findViewById(R.id.alarm_overlap).setVisibility(alarm.overlapping ? View.VISIBLE : View.GONE);
        CheckBox enabled = row.findViewById(R.id.alarm_enabled);
        // Rows are reused, so the old listener is detached first. Otherwise setChecked would write
        // this state into the alarm the row showed before.
        enabled.setOnCheckedChangeListener(null);
        enabled.setChecked(alarm.enabled);
        enabled.setOnCheckedChangeListener((box, checked) -> alarm.enabled = checked);
        View delete = row.findViewById(R.id.alarm_delete);
        delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The lambda captures this row's alarm, so the alarm is removed by object and not by
        // position.
        delete.setOnClickListener(v -> {
            items.remove(alarm);
            notifyDataSetChanged();
        });
    }
}
