package overlay;

import android.view.View;
import android.view.WindowManager;

/**
 * The windows of an area handle on the pointer overlay: a square frame and its corner anchor.
 */
public class OverlayHandle {
    public WindowManager windowManager;
    public int size;
    public WindowManager.LayoutParams anchorParams;
    public WindowManager.LayoutParams frameParams;
    public View anchorView;
    public View frameView;
}
