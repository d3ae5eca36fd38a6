/*
 * Draws three layers of bars with one horizontal red-yellow-green gradient. The outer and middle
 * layers are opaque, and the inner layer is drawn at half alpha. setBounds fits and centres whole
 * 5 dp bars across the width and splits the height into the layer rectangles. refreshTask repaints
 * every 120 ms while any outer bar ends above outerBounds.bottom.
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

public class WaveBarRenderer implements VisualizerRenderer {

    private Paint paint;
    private float unit;
    private RectF outerBounds;
    private RectF innerBounds;
    private RectF middleBounds;
    private float barWidth;
    private int barCount;
    private float padding;
    private float step;
    private float innerStep;
    private float gap;
    private float[] outerLines;
    private float[] middleLines;
    private float[] innerLines;
    private VisualizerView view;

    public WaveBarRenderer(VisualizerView view) {
        this.view = view;
        unit = DensityUtil.dp2px(AppContext.getInstance().getContext(), 1);
        // Sizes are in dp: bars are 5 wide and spaced 1 apart, and the layers are separated by
        // padding 3, gap 1, step 6 and innerStep 3.
        barWidth = unit * 5;
        padding = unit * 3;
        gap = unit * 1;
        step = unit * 6;
        innerStep = unit * 3;
        outerBounds = new RectF();
        middleBounds = new RectF();
        innerBounds = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(barWidth);
    }

    public void draw(Canvas canvas) {
        if (outerLines != null) {
            paint.setAlpha(255);
            canvas.drawLines(outerLines, paint);
        }
        if (middleLines != null) {
            paint.setAlpha(255);
            canvas.drawLines(middleLines, paint);
        }
        if (innerLines != null) {
            paint.setAlpha(128);
            canvas.drawLines(innerLines, paint);
        }
    }

    @Override
    public void setBounds(Rect rect) {
        LinearGradient shader = new LinearGradient(rect.left, 0, rect.right, 0, new int[]{
                0xFFFA0F0F, 0xFFF5DC1D, 0xFF10684E}, new float[]{0.00f, 0.50f, 1.00f}, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // n bars need n*barWidth + (n-1)*unit, so n = (w + unit)/(unit + barWidth). At 1 px per dp
        // and w = 100, 101/6 is 16.83, which times 10 is 168, and the integer division by 10 gives
        // 16 bars.
        barCount = (int) ((rect.width() + unit) / (unit + barWidth) * 10) / 10;
        float top = rect.top + rect.height() * 0.75f;
        // This centres the bars: 16 bars over 100 px use 80 + 15 = 95 px, so left is rect.left +
        // 2.5.
        float left = rect.left + (rect.width() - barCount * barWidth - (barCount - 1) * unit) / 2;
        innerBounds.set(left, top, rect.right, rect.bottom);
        // outerBounds ends 12 dp above the inner layer. middleBounds runs from 7 dp below the top
        // to 3 dp above the inner layer, so the two overlap.
        outerBounds.set(left, rect.top, rect.right, top - padding - step - innerStep);
        middleBounds.set(left, rect.top + gap + step, rect.right, top - padding);
    }

    @Override
    public void release() {
        view.removeCallbacks(refreshTask);
    }

    @Override
    public int getType() {
        return 0;
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (outerLines != null) {
                boolean zero = true;
                for (int i = 0; i < outerLines.length / 4; i++) {
                    // An end y above outerBounds.bottom means a bar still has height and keeps the
                    // loop going.
                    if (outerLines[i * 4 + 3] < outerBounds.bottom) {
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
