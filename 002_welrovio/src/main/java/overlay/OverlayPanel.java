/*
 * Inflates the floating controller, applies the transparency setting, wires its buttons, toggles
 * and drag area, and adds it as a window. Clicks and check changes go to overlayListener, and
 * touches on the drag area go to viewListener. Both are read when each event arrives, so they can
 * be set after construction, and events are dropped while they are null. setState and setExpanded
 * decide what is enabled or shown. The two dialog methods read or change the current macro through
 * MacroPrefs, RepeatParser and ScreenController.
 */
package overlay;

import android.app.AlertDialog;
import android.app.Service;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welrovio.touchmacro.pro.R;

import f2.BackupFiles;
import f2.ScreenController;
import listener.OverlayListener;
import macro.MacroPrefs;
import macro.MacroSettings;
import macro.RepeatParser;
import util.DialogUtils;
import views.ViewListener;

/**
 * The floating controller of a macro service: play, record, stop, the recording tool, the macro
 * file, and the macro-view and expand toggles, with a label, a status and an info line.
 */
public class OverlayPanel {
    public final WindowManager windowManager;
    public final View rootView;
    public final CompoundButton macroViewCheck;
    public final CompoundButton expandCheck;
    public final View recordButton;
    /** The recording tool: 0 touch, 1 long touch, 2 swipe, 3 pause, 4 crop. */
    public int menuIndex;
    public OverlayListener overlayListener;
    public ViewListener viewListener;
    final WindowManager.LayoutParams params;
    private final View buttons;
    private final View playButton;
    private final View stopButton;
    private final View toolButton;
    private final View fileButton;
    private final View counter;
    private final View progress;
    private final TextView label;
    private final TextView status;
    private final TextView info;
    private final Drawable recordBackground;

    /** Adds the controller's window; throws WindowManager.BadTokenException when it cannot be shown. */
    public OverlayPanel(Service service, boolean accessibility) {
        windowManager = (WindowManager) service.getSystemService(Service.WINDOW_SERVICE);
        rootView = LayoutInflater.from(service).inflate(R.layout.overlay_panel, null);
        // Turns the transparency percent into alpha; 30 gives 0.7 and 90 gives 0.1.
        rootView.setAlpha(1f - MacroSettings.transparency / 100f);
        macroViewCheck = rootView.findViewById(R.id.panel_macro_view);
        expandCheck = rootView.findViewById(R.id.panel_expand);
        recordButton = rootView.findViewById(R.id.btn_record);
        // The background captured here is what setState puts back whenever the state is not
        // recording.
        recordBackground = recordButton.getBackground();
        buttons = rootView.findViewById(R.id.panel_buttons);
        playButton = rootView.findViewById(R.id.btn_play);
        stopButton = rootView.findViewById(R.id.btn_stop);
        toolButton = rootView.findViewById(R.id.btn_tool);
        fileButton = rootView.findViewById(R.id.btn_file);
        counter = rootView.findViewById(R.id.panel_counter);
        progress = rootView.findViewById(R.id.panel_progress);
        label = rootView.findViewById(R.id.panel_label);
        status = rootView.findViewById(R.id.panel_status);
        info = rootView.findViewById(R.id.panel_info);
        // All five buttons share one click path; overlayListener tells them apart by the view
        // passed in.
        for (View button : new View[]{playButton, recordButton, stopButton, toolButton, fileButton}) {
            button.setOnClickListener(v -> {
                if (overlayListener != null) overlayListener.onClick(v);
            });
        }
        CompoundButton.OnCheckedChangeListener toggle = (button, checked) -> {
            if (overlayListener != null) overlayListener.onCheckedChanged(button, checked);
        };
        macroViewCheck.setOnCheckedChangeListener(toggle);
        expandCheck.setOnCheckedChangeListener(toggle);
        // Without a viewListener this returns false, so the touch is not consumed.
        rootView.findViewById(R.id.panel_drag).setOnTouchListener(
                (v, event) -> viewListener != null && viewListener.onTouch(v, event));
        // The panel starts idle and collapsed before its window is added.
        setState(1);
        setExpanded(false);
        params = Overlays.params(service, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        windowManager.addView(rootView, params);
    }

    /** 1 idle, 2 playing, 3 recording, 6 stopped. */
    public void setState(int state) {
        // States 1 and 6 are treated alike. In state 2 only stop is enabled, and state 3 enables
        // record and stop and shows the tool button. Any other number disables play, record, file
        // and stop and hides the tool button.
        boolean idle = state == 1 || state == 6;
        playButton.setEnabled(idle);
        recordButton.setEnabled(idle || state == 3);
        fileButton.setEnabled(idle);
        stopButton.setEnabled(state == 2 || state == 3);
        toolButton.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        if (state != 3) recordButton.setBackground(recordBackground);
    }

    /** Shows or hides the progress row for the given state. */
    public void updateState(int visibility, int state) {
        // Hides or shows the counter row, then applies the state as setState does.
        counter.setVisibility(visibility);
        setState(state);
    }

    public void setExpanded(boolean expanded) {
        buttons.setVisibility(expanded ? View.VISIBLE : View.GONE);
        // Changing the check fires the shared toggle listener, so overlayListener also hears about
        // expansions made in code; when the check already matches, nothing is set.
        if (expandCheck.isChecked() != expanded) expandCheck.setChecked(expanded);
    }

    public void setLabel(String text) {
        show(label, text);
    }

    public void setStatus(String text) {
        show(status, text);
    }

    public void setInfo(String text) {
        show(info, text);
    }

    private static void show(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the line, so clearing it also removes its space.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setProgressVisibility(int visibility) {
        progress.setVisibility(visibility);
    }

    /** Shows the current macro: its name, its events and its repeat count. */
    public void showRecordInfo(Service service) {
        // getMacroPath may first save a first macro name when none is chosen yet.
        String path = new MacroPrefs(service, false).getMacroPath();
        // When the file has no lines and the path is not a folder, the RepeatParser constructor
        // writes a header-only file, so showing the info can create the macro file.
        RepeatParser macro = new RepeatParser(path);
        AlertDialog.Builder builder = new AlertDialog.Builder(service, R.style.Theme_AppCompat_Dialog_Alert_Override);
        builder.setTitle(new java.io.File(path).getName());
        builder.setMessage(service.getString(R.string.record_info, macro.events.size(), macro.getRepeatCount()));
        builder.setPositiveButton(R.string.ok, null);
        DialogUtils.show(service, builder);
    }

    /** Lets the user choose the current macro among the macro files. */
    public void selectFile(Service service) {
        String[] files = BackupFiles.listMacroFiles();
        AlertDialog.Builder builder = new AlertDialog.Builder(service, R.style.Theme_AppCompat_Dialog_Alert_Override);
        builder.setTitle(R.string.macro_title);
        // A null or empty listing shows a message instead of a list.
        if (files == null || files.length == 0) {
            builder.setMessage(R.string.no_macro_file);
        } else {
            // which indexes the same array that was shown; the chosen name is saved as current and
            // shown on the info line.
            builder.setItems(files, (dialog, which) -> {
                ScreenController current = new ScreenController(service);
                current.setMacroName(files[which]);
                current.save();
                setInfo(files[which]);
            });
        }
        builder.setNegativeButton(R.string.cancel, null);
        DialogUtils.show(service, builder);
    }
}
