package alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * The macro services' alarm controller.
 */
public class SoundSettings {
    public Object title;
    public Object macroFile;

    public SoundSettings(int kind) {
    }

    public void handle(Service service, Intent intent, String touchDevice, String keyDevice) {
    }

    public void stop(Context context) {
    }
}
