package com.prisario.music.model.player.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import visualizer.renderer.VisualizerRenderer;

/**
 * Hosts one visualizer style: the renderer gets the view's content area as its bounds, draws on
 * every frame, and is released when it is replaced or the view leaves the window. Renderers keep
 * themselves animated through the view's post and invalidate calls.
 */
public class VisualizerView extends View {
    private final Rect bounds = new Rect();
    private VisualizerRenderer renderer;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(VisualizerRenderer renderer) {
        if (this.renderer != null) {
            this.renderer.release();
        }
        this.renderer = renderer;
        if (renderer != null && getWidth() > 0) {
            renderer.setBounds(bounds);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        if (renderer != null) {
            renderer.setBounds(bounds);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer != null) {
            renderer.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (renderer != null) {
            renderer.release();
        }
        super.onDetachedFromWindow();
    }
}
