package com.welrovio.touchmacro.pro.adapter;

import java.util.Objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 화면 오버레이 중 "깊이 있는" 프레임 모양을 만드는 커스텀 View입니다.
 * 배경에 어두운 투명 오버레이를 그리고 내부에 둥근 사각형 모양으로 투명한 구멍을 뚫습니다.
 */
public final class RoundedFrameView extends View {
    private final Paint clearPaint;
    private final float cornerRadius;
    private final Paint dimPaint;
    private final float inset;

    public RoundedFrameView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RoundedFrameView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Dims the whole view with a 0x99 alpha black and then clears a rounded rectangle inset 16
        // dp, with a 32 dp corner radius. At density 2, the inset is 32 px and the radius is 64
        // px.
        Objects.requireNonNull(context, "context");
        this.dimPaint = new Paint();
        this.dimPaint.setColor(Color.parseColor("#99000000"));
        this.dimPaint.setStyle(Paint.Style.FILL);
        this.clearPaint = new Paint();
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.clearPaint.setAntiAlias(true);
        this.inset = 16 * getResources().getDisplayMetrics().density;
        this.cornerRadius = 32 * getResources().getDisplayMetrics().density;
        // The CLEAR xfermode needs an offscreen layer, or it would punch through to the window
        // instead of only this view's dimming.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Objects.requireNonNull(canvas, "canvas");
        super.onDraw(canvas);
        // The dim fill must come before the clear, because the clear only erases what this view
        // has already drawn.
        canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), this.dimPaint);
        RectF rectF = new RectF(this.inset, this.inset, getWidth() - this.inset, getHeight() - this.inset);
        canvas.drawRoundRect(rectF, this.cornerRadius, this.cornerRadius, this.clearPaint);
    }
}
