/*
 * Draws five stars along a row and turns taps into a rating from 0 to 5. The only state is the
 * rate field: onDraw fills that many stars from the left, and onTouchEvent replaces it when a tap
 * lands on a star. Drawing and hit testing place the stars the same way, from getStarSize and the
 * same centred start position, so a tap always matches the star drawn under it.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A five-star rating. A tap on a star sets the rating to it; a tap on the star of the current
 * rating clears it to 0. Only taps are reported to the listener.
 */
public class RateView extends View {
    private static final int STAR_COUNT = 5;
    private static final int RATED_COLOR = 0xFFFEC306;
    private static final int UNRATED_COLOR = 0x4DFFFFFF;
    /**
     * The paint and the path are reused on every draw and every star, so onDraw allocates nothing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    /**
     * The number of filled stars. setRate always keeps it between 0 and STAR_COUNT.
     */
    private int rate;
    private OnRateChangeListener listener;

    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows rate stars (clamped to 0..5) without telling the listener.
     */
    public void setRate(int rate) {
        // For example, setRate(7) shows 5 stars and setRate(-1) shows none.
        this.rate = Math.max(0, Math.min(STAR_COUNT, rate));
        invalidate();
    }

    public void setOnRateChangeListener(OnRateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Each star gets a square cell, and the side of that cell is the smaller of a fifth of the
     * content width and the content height. For example, content 200 by 32 gives min(40, 32) = 32.
     * The result is 0 when the padding takes all the space.
     */
    private float getStarSize() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, Math.min(width / STAR_COUNT, height));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 32dp per star plus padding; resolveSize lets an exact or at-most size
        // from the parent win.
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        int w = size * STAR_COUNT + getPaddingLeft() + getPaddingRight();
        int h = size + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getStarSize();
        if (size <= 0) {
            return;
        }
        // The stars are centred in the content area.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size * STAR_COUNT) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The outer radius is 0.42 of the cell, so neighbouring stars keep a gap between them, and
        // the inner points sit at 0.45 of that radius.
        float outer = size * 0.42f;
        float inner = outer * 0.45f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = startX + size * i + size / 2;
            star.reset();
            // Ten points, 36 degrees (PI / 5) apart, alternate between outer and inner radius.
            // Point 0 is at -PI/2, which is straight up because screen y grows downwards.
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float r = p % 2 == 0 ? outer : inner;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (p == 0) {
                    star.moveTo(x, y);
                } else {
                    star.lineTo(x, y);
                }
            }
            star.close();
            // With rate 3, stars 0, 1 and 2 get the rated colour and stars 3 and 4 do not.
            paint.setColor(i < rate ? RATED_COLOR : UNRATED_COLOR);
            canvas.drawPath(star, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Only the release of a gesture picks a star. Returning true for every action keeps the
        // later events of the gesture coming to this view after the down event.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float size = getStarSize();
            float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size * STAR_COUNT) / 2;
            if (size > 0) {
                // floor, not a plain cast: a tap 0.5 cells left of the first star gives -1 and is
                // ignored, where a cast would round toward zero to 0 and pick the first star.
                int index = (int) Math.floor((event.getX() - startX) / size);
                if (index >= 0 && index < STAR_COUNT) {
                    // With rate 3, a tap on the third star (index 2) clears the rating to 0, and a
                    // tap on the fifth star sets it to 5.
                    int newRate = index + 1 == rate ? 0 : index + 1;
                    setRate(newRate);
                    if (listener != null) {
                        listener.onRateChanged(newRate);
                    }
                }
            }
            // Runs on every release, even one that misses the stars, so click listeners and
            // accessibility click events still fire.
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Told of the rating the user taps.
     */
    public interface OnRateChangeListener {
        void onRateChanged(int rate);
    }
}
