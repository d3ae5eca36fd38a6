/*
 * Draws dotLines rotated by angle about the view's centre. Around them, four rings expand and fade
 * as angle advances. Everything is shaded by a sweep gradient around the centre. setBounds stores
 * the area and installs the gradient. refreshTask re-invalidates every 120 ms while any value in
 * levels is non-zero and stops after a silent check, and release removes it.
 */
package visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SweepGradient;

import com.prisario.music.model.player.visualizer.VisualizerView;

import util.AppContext;
import util.DensityUtil;

public class RotatingDotRenderer implements VisualizerRenderer {

    private Rect bounds;
    private Paint paint;
    private float strokeWidth;
    private float[] dotLines;
    private float[] levels;
    private float[] ringPhases;
    private float radius;
    private float angle;
    private VisualizerView view;

    public RotatingDotRenderer(VisualizerView view) {
        // Four evenly spaced phases keep the rings a quarter cycle apart.
        ringPhases = new float[]{0, 0.25f, 0.5f, 0.75f};
        this.view = view;
        strokeWidth = DensityUtil.dp2px(AppContext.getInstance().getContext(), 3);
        bounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setAlpha(128);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void draw(Canvas canvas) {
        if (dotLines != null) {
            canvas.save();
            // Width and alpha are reset every frame because the ring loop below leaves them at 1
            // px and a varying alpha.
            paint.setStrokeWidth(strokeWidth);
            paint.setAlpha(255);
            canvas.rotate(angle, bounds.centerX(), bounds.centerY());
            canvas.drawLines(dotLines, paint);
            paint.setStrokeWidth(1);
            // One full turn of angle moves each ring through five cycles, so at angle 72 the
            // offset is 1.0.
            float offset = angle / 360f * 5;
            for (float phase : ringPhases) {
                // fractional part of the ring's phase
                float sum = phase + offset;
                float p = sum - (int) sum;
                // Alpha follows sin(pi*p): it is 0 at p 0, 255 at p 0.5 and falls again at full
                // size. For example, phase 0.25 with offset 0.5 gives p 0.75, alpha about 180 and
                // a circle at 0.75 of radius.
                paint.setAlpha((int) (255f * Math.sin(Math.PI * p)));
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius * p, paint);
            }
            // Restoring undoes the rotation so later drawing on this canvas is not turned.
            canvas.restore();
        }
    }

    @Override
    public void setBounds(Rect rect) {
        bounds.set(rect);
        SweepGradient shader = new SweepGradient(rect.centerX(), rect.centerY(), new int[]{
                0xFFFA0F0F, 0xFFF5DC1D, 0xFF10684E, 0xFFFA0F0F}, new float[]{0.00f, 0.25f, 0.75f, 1.00f});
        paint.setShader(shader);
    }

    @Override
    public void release() {
        view.removeCallbacks(refreshTask);
    }

    @Override
    public int getType() {
        return 3;
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (levels != null) {
                boolean zero = true;
                for (int i = 0; i < levels.length; i++) {
                    if (levels[i] != 0) {
                        zero = false;
                        break;
                    }
                }
                if (!zero) {
                    view.postInvalidate();
                    view.postDelayed(refreshTask, 120);
                }
            }
        }
    };
}
