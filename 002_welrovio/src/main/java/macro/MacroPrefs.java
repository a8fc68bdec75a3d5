package macro;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import f2.BackupFiles;
import f2.ScreenController;

/**
 * The service's stored state in the "play_suspend" preferences (the running flag, the device
 * names) and the path of the current macro.
 */
public class MacroPrefs {
    /** Name given to the current macro when none is chosen yet. */
    static final String FIRST_MACRO = "macro.txt";

    public final Context context;
    private final boolean multiProcess;

    public MacroPrefs(Context context, boolean multiProcess) {
        this.context = context;
        this.multiProcess = multiProcess;
    }

    private SharedPreferences prefs() {
        synchronized (MacroPrefs.class) {
            return context.getSharedPreferences("play_suspend",
                    multiProcess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        }
    }

    /** The current macro's file; a fresh app gets a first macro name, which becomes current. */
    public String getMacroPath() {
        ScreenController current = new ScreenController(context);
        if (current.getMacroName().isEmpty()) {
            current.setMacroName(FIRST_MACRO);
            current.save();
        }
        return new File(BackupFiles.macroDir, current.getMacroName()).getPath();
    }

    public boolean wasRunning() {
        return prefs().getBoolean("running", false);
    }

    public void setRunning(boolean running) {
        prefs().edit().putBoolean("running", running).apply();
    }

    /** Restarts the numbering of a recording's image and gesture files. */
    public void resetCounter() {
        RepeatParser.fileCounter = 0;
    }
}
