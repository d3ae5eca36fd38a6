package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.theme.ColorThemeFactory;

/**
 * One row of round swatches of the preset colours. A tap selects a swatch (drawn with a ring) and
 * tells the listener.
 */
public class ColorSelectView extends View {

    public interface OnColorSelectListener {
        void onColorSelected(int color);
    }

    private final int[] colors = ColorThemeFactory.presetColors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor;
    private OnColorSelectListener listener;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFFFFFFFF);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    private float getCellWidth() {
        return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / colors.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getCellWidth();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - ringPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        for (int i = 0; i < colors.length; i++) {
            float cx = getPaddingLeft() + cell * (i + 0.5f);
            paint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, radius * 0.8f, paint);
            if (colors[i] == selectedColor) {
                canvas.drawCircle(cx, cy, radius, ringPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) ((event.getX() - getPaddingLeft()) / getCellWidth());
            if (index >= 0 && index < colors.length) {
                setSelectedColor(colors[index]);
                if (listener != null) {
                    listener.onColorSelected(colors[index]);
                }
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
