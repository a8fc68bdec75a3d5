/*
 * Lists apps for choosing a macro per app. Callers add each app and then call prepare to sort the
 * list by name. Each row shows the app's icon, its name and the macro the settings store holds for
 * its package.
 */
package adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovio.touchmacro.pro.R;

import java.util.ArrayList;
import java.util.Comparator;

import adapter.RowAdapter;
import util.SettingsStore;

/**
 * Rows of apps, each with its icon, its name and the macro stored for it.
 */
public class AppListAdapter extends RowAdapter<AppListAdapter.AppEntry> {
    public static class AppEntry {
        public String name;
        public String packageName;
        Drawable icon;
    }

    /**
     * Looked up by package name; a null value means no macro is stored.
     */
    private final SettingsStore store;

    public AppListAdapter(Context context, SettingsStore store) {
        super(context, R.layout.app_list_item, new ArrayList<>());
        this.store = store;
    }

    /**
     * A linear scan; true once any entry has this package name.
     */
    public boolean contains(String packageName) {
        for (AppEntry app : items) {
            if (app.packageName.equals(packageName)) return true;
        }
        return false;
    }

    public void add(String name, String packageName, Drawable icon) {
        AppEntry app = new AppEntry();
        // A null name falls back to the package name, so the case-insensitive sort never meets a
        // null.
        app.name = name == null ? packageName : name;
        app.packageName = packageName;
        app.icon = icon;
        items.add(app);
    }

    /** Sorts the apps by name once all are added. */
    public void prepare() {
        // Sorting does not notify the list; a caller must redraw it.
        items.sort(Comparator.comparing(app -> app.name, String.CASE_INSENSITIVE_ORDER));
    }

    @Override
    protected void bind(View row, AppEntry app) {
        ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
        ((TextView) row.findViewById(R.id.app_name)).setText(app.name);
        // Read on each bind, so a changed choice shows once the row is redrawn.
        String chosen = store.get(app.packageName);
        ((TextView) row.findViewById(R.id.app_choice)).setText(chosen == null ? context.getString(R.string.none) : chosen);
    }
}
