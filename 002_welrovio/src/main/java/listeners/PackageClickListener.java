/*
 * List item listener tied to one AutoOpenSettingActivity. It passes all four callback arguments
 * unchanged to the static forwardListItemClick: the list, the tapped row view, its position and
 * its id.
 */
package listeners;

import android.view.View;
import android.widget.AdapterView;

import com.welrovio.touchmacro.pro.AutoOpenSettingActivity;

/**
 * Forwards the list click to AutoOpenSettingActivity.forwardListItemClick.
 */
public final class PackageClickListener implements AdapterView.OnItemClickListener {
    private final AutoOpenSettingActivity activity;

    public PackageClickListener(AutoOpenSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AutoOpenSettingActivity.forwardListItemClick(activity, parent, view, position, id);
    }
}
