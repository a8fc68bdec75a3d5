/*
 * Holds a full-screen accessibility overlay that shows a HostView. The Service constructor adds
 * the window at once. The no-argument form leaves view null, so setVisibility does nothing and
 * reset only clears the marks.
 */
package host;

import android.app.Service;
import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;

import widget.HostView;

/**
 * A window over the whole screen that shows the points recorded so far; the window-less form
 * only clears them.
 */
public class OverlayHost {
    public WindowManager windowManager;
    public HostView view;
    public WindowManager.LayoutParams layoutParams;

    public OverlayHost(Service service) {
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        view = new HostView(service);
        // Not touchable and not focusable, so touches and key presses pass through to the apps
        // below. Translucent, so those apps stay visible under the marks.
        layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                android.graphics.PixelFormat.TRANSLUCENT);
        windowManager.addView(view, layoutParams);
    }

    public OverlayHost() {
    }

    public void setVisibility(int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /** Clears the recorded points. */
    public void reset() {
        HostView.clearMarks();
        // postInvalidate may be called from any thread, and the next draw shows the cleared marks.
        if (view != null) view.postInvalidate();
    }
}
