package adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovio.touchmacro.pro.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import util.SettingsStore;

/**
 * Rows of apps, each with its icon, its name and the macro stored for it.
 */
public class AppListAdapter extends BaseAdapter {
    public static class AppEntry {
        public String name;
        public String packageName;
        Drawable icon;
    }

    private final Context context;
    private final SettingsStore store;
    private final List<AppEntry> apps = new ArrayList<>();

    public AppListAdapter(Context context, SettingsStore store) {
        this.context = context;
        this.store = store;
    }

    public boolean contains(String packageName) {
        for (AppEntry app : apps) {
            if (app.packageName.equals(packageName)) return true;
        }
        return false;
    }

    public void add(String name, String packageName, Drawable icon) {
        AppEntry app = new AppEntry();
        app.name = name == null ? packageName : name;
        app.packageName = packageName;
        app.icon = icon;
        apps.add(app);
    }

    /** Sorts the apps by name once all are added. */
    public void prepare() {
        apps.sort(Comparator.comparing(app -> app.name, String.CASE_INSENSITIVE_ORDER));
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppEntry getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
        AppEntry app = getItem(position);
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
        ((TextView) row.findViewById(R.id.app_name)).setText(app.name);
        String chosen = store.get(app.packageName);
        ((TextView) row.findViewById(R.id.app_choice)).setText(chosen == null ? context.getString(R.string.none) : chosen);
        return row;
    }
}
