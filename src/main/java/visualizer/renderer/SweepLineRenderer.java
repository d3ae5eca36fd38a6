/*
 * Draws three sets of line segments and a circle of radius radius, all rotated by angle about the
 * view's centre. A sweep gradient shades them from red through yellow and green back to red.
 * setBounds must run first to store the area and install the gradient. refreshTask re-invalidates
 * every 120 ms while any value in levels is non-zero, and release removes it.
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

public class SweepLineRenderer implements VisualizerRenderer {

    private Rect bounds;
    private Paint paint;
    private float strokeWidth;
    private float[] outerLines;
    private float[] middleLines;
    private float[] innerLines;
    private float[] levels;
    private float radius;
    private float angle;
    private VisualizerView view;

    public SweepLineRenderer(VisualizerView view) {
        this.view = view;
        strokeWidth = DensityUtil.dp2px(AppContext.getInstance().getContext(), 2);
        bounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void draw(Canvas canvas) {
        // Only outerLines is checked, so innerLines and middleLines must be non-null whenever it
        // is, since drawLines needs an array.
        if (outerLines != null) {
            canvas.save();
            canvas.rotate(angle, bounds.centerX(), bounds.centerY());
            paint.setStrokeWidth(strokeWidth);
            canvas.drawLines(innerLines, paint);
            canvas.drawLines(middleLines, paint);
            canvas.drawLines(outerLines, paint);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
            canvas.restore();
        }
    }

    @Override
    public void setBounds(Rect rect) {
        bounds.set(rect);
        // The first and last colours match, so the gradient joins without a seam where the sweep
        // wraps from 1 back to 0.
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
        return 1;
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
                // A single check with all levels zero ends the loop, because the task then does
                // not post itself again.
                if (!zero) {
                    view.postInvalidate();
                    view.postDelayed(refreshTask, 120);
                }
            }
        }
    };
}
