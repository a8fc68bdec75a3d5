/*
 * List item listener tied to one AutoOpenSettingActivity. It passes all four callback arguments
 * unchanged to the static forwardListItemSelected: the list, the row view, the position and the
 * id.
 */
package listeners;

import android.view.View;
import android.widget.AdapterView;

import com.welrovio.touchmacro.pro.AutoOpenSettingActivity;

/**
 * Forwards the list click to AutoOpenSettingActivity.forwardListItemSelected.
 */
public final class ChoiceClickListener implements AdapterView.OnItemClickListener {
    private final AutoOpenSettingActivity activity;

    public ChoiceClickListener(AutoOpenSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AutoOpenSettingActivity.forwardListItemSelected(activity, parent, view, position, id);
    }
}
