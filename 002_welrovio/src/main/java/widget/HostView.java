/*
 * Draws every point in one static list shared by all instances as a translucent orange circle with
 * its 1-based number in black. addMark and clearMarks lock the list, so they can run on other
 * threads, but they do not redraw; a change shows at the view's next draw.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks the points recorded in the current session, numbered in order.
 */
public class HostView extends View {
    static final List<Point> marks = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HostView(Context context) {
        super(context);
        paint.setTextSize(32);
    }

    public static void addMark(int x, int y) {
        synchronized (marks) {
            marks.add(new Point(x, y));
        }
    }

    public static void clearMarks() {
        synchronized (marks) {
            marks.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Holding the list's lock while drawing keeps addMark or clearMarks from changing it in
        // the middle of the loop.
        synchronized (marks) {
            for (int i = 0; i < marks.size(); i++) {
                Point p = marks.get(i);
                paint.setColor(Color.argb(140, 255, 152, 0));
                canvas.drawCircle(p.x, p.y, 24, paint);
                paint.setColor(Color.BLACK);
                // The text starts 8 pixels left of and 11 pixels below the centre, so at text size
                // 32 a one-digit number sits inside the 24-pixel circle.
                canvas.drawText(String.valueOf(i + 1), p.x - 8, p.y + 11, paint);
            }
        }
    }
}
