/*
 * Holds pointer state for touch injection as public fields set by other code: parallel pointer
 * property and coordinate arrays with their count, the gesture's down time, a condition variable
 * and busy flag, and a map of pointer ids.
 */
package player;

import android.graphics.Path;
import android.graphics.PointF;
import android.os.ConditionVariable;
import android.view.MotionEvent;

import com.welrovio.touchmacro.pro.MyAccessibilityService;

import java.util.HashMap;

/**
 * Pointer state of the accessibility service's touch injection.
 */
public class MotionInjector {
    public MotionEvent.PointerProperties[] pointerProperties;
    public MotionEvent.PointerCoords[] pointerCoords;
    public int pointerCount;
    public long downTime;
    public ConditionVariable condition;
    public boolean busy;
    public MyAccessibilityService service;
    public HashMap<Integer, Integer> pointerIds;
    public EventPump eventPump;

    /** A stroke path that stays on one point. */
    public static Path toPath(PointF point) {
        Path path = new Path();
        path.moveTo(point.x, point.y);
        return path;
    }
}
