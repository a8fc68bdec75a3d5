/*
 * Floating window listing the current macro's events, one numbered line each. reload fills the
 * list from the macro file, and during a recording addEvent appends lines as they come.
 * needsRefresh defers a reload until setVisibility next shows the window. The title shows the
 * macro's file name, prefixed by a play mark while setPlaying is true.
 */
package overlay;

import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovio.touchmacro.pro.R;

import java.io.File;

import macro.MacroPrefs;
import macro.RecordInfo;
import macro.RepeatParser;

/**
 * The macro view: a window listing the current macro's events, with a play mark and a button
 * that captures the screen.
 */
public class ToolbarController {
    private final Service service;
    private final WindowManager windowManager;
    private final View rootView;
    private final WindowManager.LayoutParams params;
    private final TextView title;
    private final ArrayAdapter<String> events;
    /** Runs when the capture button is tapped. */
    public Runnable screenCallback;
    /** False while a recording adds events. */
    public boolean editable = true;
    /** Reload the events from the file the next time the view is shown. */
    public boolean needsRefresh;
    private boolean playing;
    private String macroName;

    public ToolbarController(Service service, WindowManager windowManager) {
        this.service = service;
        this.windowManager = windowManager;
        rootView = LayoutInflater.from(service).inflate(R.layout.toolbar_window, null);
        title = rootView.findViewById(R.id.toolbar_title);
        events = new ArrayAdapter<>(service, android.R.layout.simple_list_item_1);
        ((ListView) rootView.findViewById(R.id.toolbar_events)).setAdapter(events);
        rootView.findViewById(R.id.toolbar_capture).setOnClickListener(v -> {
            if (screenCallback != null) screenCallback.run();
        });
        // Loaded before the window is added, so it appears already filled.
        reload();
        params = Overlays.params(service, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        // Wrap-content window at top-left gravity, moved down to half the screen height.
        params.y = service.getResources().getDisplayMetrics().heightPixels / 2;
        windowManager.addView(rootView, params);
    }

    private void reload() {
        String path = new MacroPrefs(service, false).getMacroPath();
        events.clear();
        // events.clear above restarts the numbering, since addEvent numbers each line from the
        // adapter's count.
        for (String[] fields : new RepeatParser(path).events) addEvent(fields);
        macroName = new File(path).getName();
        // Rewrites the title with the name just read, keeping the current play state.
        setPlaying(playing);
        needsRefresh = false;
    }

    public void setVisibility(int visibility) {
        // Only showing the window while it is flagged rereads the file; hiding never does.
        if (visibility == View.VISIBLE && needsRefresh) reload();
        rootView.setVisibility(visibility);
    }

    public boolean isExpanded() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        title.setText((playing ? "▶ " : "") + macroName);
    }

    public void addEvent(String[] fields) {
        RecordInfo e = RecordInfo.fromArray("", fields);
        // Builds lines such as "3. Tap (120, 480)": the position in the list, the event type and
        // the start point.
        events.add((events.getCount() + 1) + ". " + e.type + " (" + e.x + ", " + e.y + ")");
    }

    public void reposition() {
        // Reapplies the stored params to the window.
        windowManager.updateViewLayout(rootView, params);
    }

    public void remove() {
        windowManager.removeView(rootView);
    }
}
