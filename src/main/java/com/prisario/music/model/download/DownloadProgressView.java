/*
 * Draws a round badge whose figure onDraw chooses from state, sized to the smaller side of the
 * view. setState redraws only on a real change, while setProgress clamps its value and always
 * redraws, even though progress shows only in state 2. The paints, bounds and path are created
 * once and reused on every frame.
 */
package com.prisario.music.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download badge of a theme cover. States: 0 not downloaded (a download arrow), 1 waiting (an
 * empty ring), 2 downloading (a ring filled by the progress), 3 downloaded (nothing drawn).
 */
public class DownloadProgressView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final Path arrow = new Path();
    private int state;
    private float progress;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(0x66000000);
        strokePaint.setColor(0xFFFFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 2 dp in pixels; onDraw also subtracts it from the radius so the strokes
        // stay inside the view.
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }

    public int getState() {
        return state;
    }

    /**
     * @param progress 0 to 1
     */
    public void setProgress(float progress) {
        // Clamped, e.g. 1.3 becomes 1 and -0.2 becomes 0, so the arc never sweeps past a full
        // circle.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == 3) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 48×40 px view with a 4 px stroke gives radius 20 - 4 = 16.
        float radius = Math.min(cx, cy) - strokePaint.getStrokeWidth();
        // A view too small for the stroke draws nothing at all, not even the background disc.
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        if (state == 0) {
            // The arrow is a vertical shaft reaching half the radius above and below the centre,
            // with a V head at its bottom; the shared path is reset first.
            float size = radius / 2f;
            arrow.reset();
            arrow.moveTo(cx, cy - size);
            arrow.lineTo(cx, cy + size);
            arrow.moveTo(cx - size * 0.6f, cy + size * 0.4f);
            arrow.lineTo(cx, cy + size);
            arrow.lineTo(cx + size * 0.6f, cy + size * 0.4f);
            canvas.drawPath(arrow, strokePaint);
        } else {
            // Any state other than 0 and 3 draws the faint ring, and only state 2 adds the
            // progress arc on top of it.
            float ring = radius * 0.6f;
            arcBounds.set(cx - ring, cy - ring, cx + ring, cy + ring);
            // The ring is drawn at reduced alpha, then full alpha is restored, because the same
            // paint also draws the arrow and the progress arc.
            strokePaint.setAlpha(0x55);
            canvas.drawCircle(cx, cy, ring, strokePaint);
            strokePaint.setAlpha(0xFF);
            if (state == 2) {
                // Starts at -90 degrees, the top, and sweeps clockwise; progress 0.25 gives a
                // 90-degree quarter arc.
                canvas.drawArc(arcBounds, -90f, 360f * progress, false, strokePaint);
            }
        }
    }
}
