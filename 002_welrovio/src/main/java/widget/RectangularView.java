/*
 * Keeps an editable rectangle that is parsed once from text and copied, so the starting rectangle
 * is still there for reset. A down event chooses resizing when it lands within HANDLE_PX of the
 * bottom-right corner on both axes, or moving when it lands inside the rectangle. Each move then
 * shifts either the whole rectangle or its right and bottom edges by the finger's travel, redraws
 * it and passes the listener a copy.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.Consumer;

/**
 * A rectangle over the screen, given as "left,top,right,bottom": dragging inside it moves it,
 * dragging near its bottom-right corner resizes it; each change is reported.
 */
public class RectangularView extends View {
    /**
     * HANDLE_PX is the grab distance around the corner and, divided by 3, the radius of the corner
     * circle that is drawn; MIN_SIZE is the smallest width and height a resize leaves.
     */
    static final int HANDLE_PX = 48;
    static final int MIN_SIZE = 20;
    private final Rect initial;
    private final Rect rect;
    private final Consumer<Rect> listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private boolean resizing;
    private boolean dragging;

    public RectangularView(Context context, String rect, Consumer<Rect> listener) {
        super(context);
        this.initial = parse(rect);
        this.rect = new Rect(initial);
        this.listener = listener;
        paint.setColor(Color.argb(200, 255, 87, 34));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    /** "l,t,r,b"; anything else gives a 200 by 200 square at 100,100. */
    static Rect parse(String text) {
        try {
            // Null text, fewer than four fields or a non-number throws a runtime exception, which
            // falls through to the default square; any fields after the fourth are ignored.
            String[] f = text.split(",");
            return new Rect(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
                    Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()));
        } catch (RuntimeException e) {
            return new Rect(100, 100, 300, 300);
        }
    }

    /** Puts the rectangle back where it started. */
    public void reset() {
        rect.set(initial);
        changed();
    }

    private void changed() {
        invalidate();
        // The listener gets a copy, so a rectangle it keeps does not change with later moves.
        if (listener != null) listener.accept(new Rect(rect));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Example: with the corner at (300, 300), a touch at (330, 270) is within 48 on
                // both axes and resizes, even though it lies outside the rectangle.
                resizing = Math.abs(x - rect.right) < HANDLE_PX && Math.abs(y - rect.bottom) < HANDLE_PX;
                dragging = resizing || rect.contains((int) x, (int) y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture that began outside both the rectangle and the handle is not consumed.
                if (!dragging) return false;
                int dx = (int) (x - lastX);
                int dy = (int) (y - lastY);
                if (resizing) {
                    // The clamp keeps the right edge at least MIN_SIZE past the left: dragging the
                    // corner of a rectangle spanning 100 to 300 left by 250 stops the right edge
                    // at 120.
                    rect.right = Math.max(rect.left + MIN_SIZE, rect.right + dx);
                    rect.bottom = Math.max(rect.top + MIN_SIZE, rect.bottom + dy);
                } else {
                    rect.offset(dx, dy);
                }
                changed();
                // Adding the whole-pixel step, instead of setting lastX to x, keeps the fractional
                // remainder, so slow drags of under a pixel per event still add up.
                lastX += dx;
                lastY += dy;
                break;
            default:
                dragging = false;
                break;
        }
        // Returning false on a down event outside the rectangle and handle lets that gesture go to
        // whatever lies beneath; up, cancel and other actions end the gesture and return false.
        return dragging;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(rect, paint);
        canvas.drawCircle(rect.right, rect.bottom, HANDLE_PX / 3f, paint);
    }
}
