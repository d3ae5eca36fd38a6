package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "now playing" mark of a list row: a few bars that bounce while the view is shown.
 */
public class PlayStateView extends View {
    /** Time between two frames of the bounce, in ms. */
    private static final long FRAME_DELAY = 50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int num = 3;

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    /**
     * The number of bars (at least 1).
     */
    public void setNum(int num) {
        this.num = Math.max(1, num);
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Bars and gaps share the width, a gap being half a bar.
        float bar = width / (num * 1.5f - 0.5f);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < num; i++) {
            // Each bar swings between 20% and 100% of the height on its own period.
            double phase = time / (280.0 + 70 * i) + i * 1.3;
            float level = 0.2f + 0.8f * (float) (0.5 + 0.5 * Math.sin(phase));
            float x = left + i * bar * 1.5f;
            canvas.drawRect(x, top + height * (1 - level), x + bar, top + height, paint);
        }
        if (isShown()) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
