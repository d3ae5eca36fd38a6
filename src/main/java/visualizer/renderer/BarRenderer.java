/*
 * Draws a spectrum as rounded line segments from barLevels. A left-to-right red-yellow-green
 * gradient colours the segments, and setBounds confines them to the middle half of the view's
 * height. setBounds must run before drawing so the gradient and band are set. refreshTask
 * re-invalidates the view every 120 ms while any segment's end y lies below the bounds' vertical
 * centre, and release cancels it.
 */
package visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.prisario.music.model.player.visualizer.VisualizerView;

import util.AppContext;
import util.DensityUtil;

public class BarRenderer implements VisualizerRenderer {

    private Paint paint;
    private RectF bounds;
    private float unit;
    private float strokeWidth;
    private float[] barLevels;
    private VisualizerView view;

    public BarRenderer(VisualizerView view) {
        this.view = view;
        // unit is one dp in pixels, so strokes are two dp wide.
        unit = DensityUtil.dp2px(AppContext.getInstance().getContext(), 1);
        strokeWidth = unit * 2;
        bounds = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void draw(Canvas canvas) {
        if (barLevels != null) {
            paint.setAlpha(255);
            canvas.drawLines(barLevels, paint);
        }
    }

    @Override
    public void setBounds(Rect rect) {
        LinearGradient shader = new LinearGradient(rect.left, 0, rect.right, 0, new int[]{
                0xFFFA0F0F, 0xFFF5DC1D, 0xFF10684E}, new float[]{0.00f, 0.50f, 1.00f}, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // The bar band is half the view height, centred. For a rect 200 px tall, h is 100 and
        // padding is 50, so the band runs from top+50 to bottom-50.
        float h = rect.height() * 0.5f;
        float padding = (rect.height() - h) / 2;
        bounds.set(rect.left, rect.top + padding, rect.right, rect.bottom - padding);
    }

    @Override
    public void release() {
        view.removeCallbacks(refreshTask);
    }

    @Override
    public int getType() {
        return 2;
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (barLevels != null) {
                boolean zero = true;
                for (int i = 0; i < barLevels.length / 4; i++) {
                    // Each segment takes four floats (x0, y0, x1, y1), so index i*4+3 is its end
                    // y.
                    if (barLevels[i * 4 + 3] > bounds.centerY()) {
                        zero = false;
                        break;
                    }
                }
                // A single check in which no segment passes the centre ends the loop without
                // rescheduling it.
                if (!zero) {
                    view.postInvalidate();
                    view.postDelayed(refreshTask, 120);
                }
            }
        }
    };
}
