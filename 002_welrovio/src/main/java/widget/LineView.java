/*
 * Keeps two end points and draws a translucent blue line between them; setLine stores new ends and
 * invalidates, so the next draw uses them. Until setLine is called, both ends are (0, 0).
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws a line between two points, such as the centres of a swipe's start and end markers.
 */
public class LineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int x1;
    private int y1;
    private int x2;
    private int y2;

    public LineView(Context context) {
        super(context);
        paint.setColor(Color.argb(200, 33, 150, 243));
        // The stroke is 6 density-independent pixels wide, which is 18 pixels on a density-3
        // screen.
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setLine(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(x1, y1, x2, y2, paint);
    }
}
