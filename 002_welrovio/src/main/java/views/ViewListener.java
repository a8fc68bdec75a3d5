/*
 * Moves the service's overlay panel window so it follows a finger. The down event records the raw
 * touch point and the window's position, and each move sets the window to that starting position
 * plus how far the finger has travelled, then updates the layout through the panel's window
 * manager.
 */
package views;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.welrovio.touchmacro.pro.MyAccessibilityService;

import overlay.OverlayPanel;

/**
 * Drags the controller's window by its handle.
 */
public class ViewListener implements View.OnTouchListener {
    private final MyAccessibilityService service;
    private float startX;
    private float startY;
    private int windowX;
    private int windowY;

    /** kind: the one case the service uses (1). */
    public ViewListener(int kind, MyAccessibilityService service) {
        this.service = service;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        OverlayPanel panel = service.overlayPanel;
        // With no panel shown, the touch is left unhandled.
        if (panel == null) return false;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) panel.rootView.getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves with its window, so
                // coordinates relative to the view would shift under the finger.
                startX = event.getRawX();
                startY = event.getRawY();
                windowX = params.x;
                windowY = params.y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: down at raw (500, 800) with the window at (10, 20), then a move to
                // (560, 780), puts the window at (70, 0).
                params.x = windowX + (int) (event.getRawX() - startX);
                params.y = windowY + (int) (event.getRawY() - startY);
                panel.windowManager.updateViewLayout(panel.rootView, params);
                return true;
            default:
                return false;
        }
    }
}
