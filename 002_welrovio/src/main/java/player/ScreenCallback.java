/*
 * Capture button action: saves the current screen under a new image name in the current macro's
 * folder and shows that name in a toast.
 */
package player;

import android.app.Service;
import android.widget.Toast;

import com.welrovio.touchmacro.pro.R;

import macro.MacroPrefs;
import macro.RepeatParser;
import projection.MediaProjectionState;

/**
 * The macro view's capture button: saves the screen into the current macro's folder.
 */
public class ScreenCallback implements Runnable {
    private final Service service;

    public ScreenCallback(Service service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The macro path is read at each tap, so the image goes to the macro selected at that
        // moment.
        String dir = RepeatParser.getMacroDir(new MacroPrefs(service, false).getMacroPath());
        String name = RepeatParser.newImageFileName();
        MediaProjectionState.getInstance().engine.saveScreen(dir + "/" + name);
        Toast.makeText(service, service.getString(R.string.screen_saved, name), Toast.LENGTH_SHORT).show();
    }
}
