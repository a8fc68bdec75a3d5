/*
 * Records a macro from direct touches on a full-screen overlay window of the accessibility
 * service. InputView takes each touch in raw screen coordinates and keeps its start, end and down
 * time in the outer fields. On lift it calls complete, which builds a RecordInfo for the current
 * tool, crops an image for it, appends it to the service's RepeatParser and the toolbar list, and
 * adds a mark through HostView. For the tap, press and swipe tools, passOn then lets touches
 * through the window for a moment and replays the gesture so the app below receives it.
 */
package overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welrovio.touchmacro.pro.MyAccessibilityService;

import host.OverlayHost;
import macro.RecordInfo;
import macro.RepeatParser;
import projection.MediaProjectionState;
import util.OverlayConfig;
import widget.HostView;

/**
 * Takes the user's input while recording with the accessibility service: each completed touch,
 * long touch, swipe, pause or crop of the chosen tool becomes an event of the macro, and
 * touches are passed on to the screen below.
 */
public class PointerOverlay {
    /**
     * Event type names, indexed by the tool number set through setMode; a tool outside 0 to 4
     * makes complete throw when it indexes this array and MODES.
     */
    static final String[] TYPES = {"Tap", "Press", "Swipe", "Pause", "Image"};
    /** The event mode of each tool: tap 0, press 2, swipe 1, pause 4, image 5. */
    static final int[] MODES = {0, 2, 1, 4, 5};
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    public final View rootView;
    public OverlayHandle handle;
    public final OverlayHost host;
    private final MyAccessibilityService service;
    private int mode;
    private int step;
    /**
     * End time, in elapsedRealtime milliseconds, of the last recorded event; the next event's
     * delay is counted from it.
     */
    private long lastEventEnd;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    /**
     * elapsedRealtime in milliseconds of the current touch's ACTION_DOWN.
     */
    private long downTime;

    public PointerOverlay(MyAccessibilityService service, OverlayHost host) {
        this.service = service;
        this.host = host;
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        rootView = new InputView(service);
        // Overlays adds FLAG_NOT_FOCUSABLE and picks the accessibility overlay type, so the window
        // covers the whole screen and catches every touch without taking key focus.
        layoutParams = Overlays.params(service, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        windowManager.addView(rootView, layoutParams);
        if (host != null) host.setVisibility(View.VISIBLE);
    }

    /** 0 touch, 1 long touch, 2 swipe, 3 pause, 4 crop. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** 0 waits for a touch, 1 follows it. */
    public void setStep(int step) {
        this.step = step;
        rootView.invalidate();
    }

    /** The display's full size and its size without the system bars. */
    public void measure(WindowManager wm, Point realSize, Point size) {
        wm.getDefaultDisplay().getRealSize(realSize);
        wm.getDefaultDisplay().getSize(size);
    }

    /** Places the drawing at the offset after a rotation; a touch in progress is dropped. */
    public void layout(Point offset, Point realSize, Point size, Object unused) {
        rootView.setTranslationX(offset.x);
        rootView.setTranslationY(offset.y);
        setStep(0);
    }

    public void remove() {
        windowManager.removeView(rootView);
        if (host != null) host.setVisibility(View.GONE);
    }

    private void complete(long upTime) {
        RepeatParser macro = service.repeatParser;
        if (macro == null) return;
        // A value from before this recording, or the initial 0, is moved up to the recording's
        // start, so the first event's delay is the time since recording began.
        if (lastEventEnd < service.recordStartTime) lastEventEnd = service.recordStartTime;
        String path = service.macroPrefs.getMacroPath();
        String dir = RepeatParser.getMacroDir(path);
        RecordInfo info = new RecordInfo(path);
        info.type = TYPES[mode];
        info.mode = MODES[mode];
        info.x = startX;
        info.y = startY;
        // Only swipe and crop keep a separate end point; the other tools store the start point
        // twice.
        info.x2 = mode == 2 || mode == 4 ? endX : startX;
        info.y2 = mode == 2 || mode == 4 ? endY : startY;
        // Delay in seconds from the previous event's end to this touch's down, never negative: an
        // end at 10000 ms and a down at 12500 ms give 2.5.
        info.delay = Math.max(0, downTime - lastEventEnd) / 1000F;
        info.rotation = windowManager.getDefaultDisplay().getRotation();
        info.duration = (int) (upTime - downTime);
        info.timeout = 1000;
        info.threshold = 5.0F;
        info.index = macro.nextIndex();
        info.enabled = true;
        info.gesturePath = dir + "/";
        // Every tool but pause saves an image: crop takes the dragged rectangle centred on its
        // midpoint, the others a captureSize square centred on the touch. A drag from (100, 200)
        // to (300, 260) gives centre (200, 230) and a 200 by 60 image.
        if (mode != 3) {
            info.imageName = RepeatParser.newImageFileName();
            boolean area = mode == 4;
            MediaProjectionState.getInstance().engine.cropImage(
                    area ? (startX + endX) / 2 : startX, area ? (startY + endY) / 2 : startY,
                    area ? Math.abs(endX - startX) : OverlayConfig.captureSize,
                    area ? Math.abs(endY - startY) : OverlayConfig.captureSize, dir + "/" + info.imageName);
        }
        String[] fields = info.toArray();
        macro.addEvent(fields);
        if (service.toolbar != null) service.toolbar.addEvent(fields);
        HostView.addMark(startX, startY);
        if (host != null && host.view != null) host.view.invalidate();
        // Set only after the event is stored, so the next delay counts from this lift.
        lastEventEnd = upTime;
        // Only tap, press and swipe are replayed to the screen below; pause and crop end here.
        if (mode <= 2) passOn(info);
    }

    /** Lets the recorded touch reach the app below while the overlay lets touches through. */
    private void passOn(RecordInfo info) {
        // While the overlay is touchable it would catch the injected gesture itself, so it is made
        // untouchable first.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        windowManager.updateViewLayout(rootView, layoutParams);
        try {
            // Event mode 0 is a tap; press and swipe go out as a swipe of the recorded duration, a
            // press having the same start and end point.
            if (info.mode == 0) service.tapAt(new PointF(info.x, info.y));
            else service.swipe(info.duration, new Point(info.x, info.y), new Point(info.x2, info.y2));
        } catch (Exception ignored) {
            // a gesture the system refuses is not passed on
        }
        // Touches are taken again 300 ms after the gesture should end; the layout is updated only
        // if remove has not detached the view in the meantime.
        rootView.postDelayed(() -> {
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            if (rootView.isAttachedToWindow()) windowManager.updateViewLayout(rootView, layoutParams);
        }, info.duration + 300L);
    }

    final class InputView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        InputView(Context context) {
            super(context);
            paint.setColor(Color.argb(180, 33, 150, 243));
            paint.setStrokeWidth(8);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every event moves the end point, so at ACTION_UP endX and endY hold the lift
            // position.
            endX = (int) event.getRawX();
            endY = (int) event.getRawY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startX = endX;
                    startY = endY;
                    downTime = SystemClock.elapsedRealtime();
                    setStep(1);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    setStep(0);
                    complete(SystemClock.elapsedRealtime());
                    return true;
                // Cancel and any other action end the drawing but record nothing.
                default:
                    setStep(0);
                    return true;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws only while a touch is followed: a line for swipe, a rectangle for crop and a
            // circle of radius 30 at the start for the rest.
            if (step != 1) return;
            if (mode == 2) canvas.drawLine(startX, startY, endX, endY, paint);
            else if (mode == 4) canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY),
                    Math.max(startX, endX), Math.max(startY, endY), paint);
            else canvas.drawCircle(startX, startY, 30, paint);
        }
    }
}
