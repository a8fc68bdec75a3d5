/*
 * Draws playback touch marks on a full-screen overlay that lets touches pass through. inject
 * stores one mark per pointer id, replacing that pointer's earlier mark, and asks for a redraw
 * from any thread. MarkView's onDraw then paints every stored mark; marks are never removed.
 */
package overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Shows the touches of a playback: a mark where each pointer went down (phase 0) and where it
 * went up (phase 1).
 */
public class TapInjector {
    private final MarkView view;

    public TapInjector(Context service) {
        view = new MarkView(service);
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(view, Overlays.params(service, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
    }

    public void inject(int phase, int pointerId, int x, int y) {
        // marks is locked here and in onDraw because inject may run off the UI thread while the
        // view draws.
        synchronized (view.marks) {
            view.marks.put(pointerId, new int[]{phase, x, y});
        }
        view.postInvalidate();
    }

    public void remove(WindowManager windowManager) {
        windowManager.removeView(view);
    }

    static final class MarkView extends View {
        final SparseArray<int[]> marks = new SparseArray<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MarkView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            synchronized (marks) {
                for (int i = 0; i < marks.size(); i++) {
                    int[] m = marks.valueAt(i);
                    // Down marks (phase 0) are red and any other phase blue, each a filled circle
                    // of radius 30.
                    paint.setColor(m[0] == 0 ? Color.argb(160, 255, 64, 64) : Color.argb(160, 64, 64, 255));
                    canvas.drawCircle(m[1], m[2], 30, paint);
                }
            }
        }
    }
}
