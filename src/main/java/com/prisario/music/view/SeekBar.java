/*
 * Implements a seek bar as a plain View that draws and handles touch itself. Progress runs from 0
 * to max. setProgress is the only place it changes, and it clamps the value, updates the progress
 * layer's level, redraws and reports actual changes. onDraw and trackTouch use the same track: the
 * content area inset by half the thumb, so the thumb's centre travels exactly the track length.
 * Touches become progress with fromUser set to true, inside start and stop tracking calls.
 * Stateful drawables are kept in step with the view's pressed and focused state.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * A seek bar drawn from a progress drawable and a thumb. The progress drawable is a LayerDrawable
 * whose android.R.id.progress layer is shown up to the current progress (a ClipDrawable there is
 * also driven by its level); every other layer is drawn whole. The bar is horizontal unless the
 * layout sets android:orientation="vertical", in which case it fills from the bottom. The layout
 * may also set android:max (100 by default) and android:progress.
 */
public class SeekBar extends View {

    /** Sorted, as obtainStyledAttributes needs. */
    private static final int[] ATTRS = {android.R.attr.orientation, android.R.attr.max, android.R.attr.progress};

    /**
     * Never below 1, so getScale never divides by zero.
     */
    private int max = 100;
    private int progress;
    /**
     * Fixed by the layout at construction; nothing here changes it later.
     */
    private boolean vertical;
    private Drawable progressDrawable;
    private Drawable thumb;
    private OnSeekBarChangeListener listener;
    /** Thickness of the track when the progress drawable has no intrinsic size. */
    private final int defaultTrackSize;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // Index 0 is orientation, the first entry of ATTRS; the XML values match
        // LinearLayout.HORIZONTAL and VERTICAL.
        vertical = a.getInt(0, LinearLayout.HORIZONTAL) == LinearLayout.VERTICAL;
        max = Math.max(1, a.getInt(1, max));
        // Clamped against max as read from XML on the line above, so android:progress="150" with
        // android:max="100" starts at 100.
        progress = Math.max(0, Math.min(max, a.getInt(2, 0)));
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        // The track is 4dp thick unless the progress drawable gives a size of its own.
        defaultTrackSize = Math.round(4 * density);
        // The default thumb is a white 14dp circle; setThumb registers it like any later thumb.
        GradientDrawable defaultThumb = new GradientDrawable();
        defaultThumb.setShape(GradientDrawable.OVAL);
        defaultThumb.setColor(Color.WHITE);
        int thumbSize = Math.round(14 * density);
        defaultThumb.setSize(thumbSize, thumbSize);
        setThumb(defaultThumb);
        setFocusable(true);
    }

    public int getMax() {
        return max;
    }

    /**
     * A max below 1 is raised to 1. Progress above the new max is lowered to it, and that change
     * is reported as not coming from the user.
     */
    public void setMax(int max) {
        this.max = Math.max(1, max);
        if (progress > this.max) {
            setProgress(this.max, false);
        } else {
            // The level depends on progress / max, so a new max needs a new level even when
            // progress stays. For example, progress 50 shows level 5000 at max 100 and level 2500
            // after setMax(200).
            updateLevel();
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * The value is clamped to 0..max. The listener hears about it, with fromUser as given, only
     * when the value actually changes.
     */
    public void setProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(max, progress));
        // Equal values stop here, so a drag that stays on the same value does not call the
        // listener again.
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        updateLevel();
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    public void setProgressDrawable(Drawable drawable) {
        if (progressDrawable != null) {
            progressDrawable.setCallback(null);
        }
        progressDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            drawable.setState(getDrawableState());
        }
        // The new drawable's progress layer gets the current level at once; requestLayout is
        // needed because its intrinsic size can change the track thickness.
        updateLevel();
        requestLayout();
        invalidate();
    }

    public void setThumb(Drawable drawable) {
        if (thumb != null) {
            thumb.setCallback(null);
        }
        thumb = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            drawable.setState(getDrawableState());
        }
        requestLayout();
        invalidate();
    }

    /**
     * Tints the current thumb, keeping its shape and its state list.
     */
    public void setThumbColor(int color) {
        if (thumb != null) {
            // Wrapping and mutating gives this thumb its own tint state, so the tint does not
            // reach other drawables built from the same resource.
            thumb = DrawableCompat.wrap(thumb).mutate();
            DrawableCompat.setTint(thumb, color);
            thumb.setCallback(this);
            invalidate();
        }
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float getScale() {
        return (float) progress / max;
    }

    private void updateLevel() {
        Drawable progressLayer = getProgressLayer();
        if (progressLayer != null) {
            // A horizontal ClipDrawable reveals its share through the level. Vertical bars are
            // clipped on the canvas instead, so their layer is shown whole.
            progressLayer.setLevel(vertical ? 10000 : Math.round(getScale() * 10000));
        }
    }

    private Drawable getProgressLayer() {
        if (progressDrawable instanceof LayerDrawable) {
            // This can be null when no layer has the progress id; updateLevel checks for that.
            return ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.progress);
        }
        // A drawable that is not a LayerDrawable is treated as the progress layer as a whole.
        return progressDrawable;
    }

    private int getThumbWidth() {
        return thumb == null ? 0 : Math.max(0, thumb.getIntrinsicWidth());
    }

    private int getThumbHeight() {
        return thumb == null ? 0 : Math.max(0, thumb.getIntrinsicHeight());
    }

    private int getTrackSize() {
        if (progressDrawable == null) {
            return defaultTrackSize;
        }
        // The size across the bar: width for a vertical bar, height for a horizontal one.
        int size = vertical ? progressDrawable.getIntrinsicWidth() : progressDrawable.getIntrinsicHeight();
        return size > 0 ? size : defaultTrackSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The thickness takes the larger of track and thumb, so the thumb is not cut off. The
        // length comes from the minimum size or the parent's spec.
        int thickness = Math.max(getTrackSize(), vertical ? getThumbWidth() : getThumbHeight());
        int w, h;
        if (vertical) {
            w = thickness + getPaddingLeft() + getPaddingRight();
            h = getSuggestedMinimumHeight();
        } else {
            w = getSuggestedMinimumWidth();
            h = thickness + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        int track = getTrackSize();
        float scale = getScale();
        int tl, tt, tr, tb;
        if (vertical) {
            // The thumb centre travels from the bottom to the top of the content area.
            int inset = getThumbHeight() / 2;
            int cx = (left + right) / 2;
            tl = cx - track / 2;
            tr = tl + track;
            tt = top + inset;
            tb = bottom - inset;
        } else {
            int inset = getThumbWidth() / 2;
            int cy = (top + bottom) / 2;
            tl = left + inset;
            tr = right - inset;
            tt = cy - track / 2;
            tb = tt + track;
        }
        if (progressDrawable != null) {
            // The LayerDrawable passes these bounds on to its layers. The layers are then drawn
            // one by one instead of drawing the whole drawable, so only the progress layer is
            // clipped.
            progressDrawable.setBounds(tl, tt, tr, tb);
            if (progressDrawable instanceof LayerDrawable) {
                LayerDrawable layers = (LayerDrawable) progressDrawable;
                for (int i = 0; i < layers.getNumberOfLayers(); i++) {
                    Drawable layer = layers.getDrawable(i);
                    if (layers.getId(i) == android.R.id.progress) {
                        drawClipped(canvas, layer, tl, tt, tr, tb, scale);
                    } else {
                        layer.draw(canvas);
                    }
                }
            } else {
                drawClipped(canvas, progressDrawable, tl, tt, tr, tb, scale);
            }
        }
        if (thumb != null) {
            int w = getThumbWidth();
            int h = getThumbHeight();
            int cx, cy;
            if (vertical) {
                cx = (tl + tr) / 2;
                // The thumb rises from the bottom of the track: scale 0 puts it at tb, scale 1 at
                // tt.
                cy = Math.round(tb - (tb - tt) * scale);
            } else {
                // With a track from 7 to 193 and scale 0.25, the centre is 7 + 46.5 = 53.5,
                // rounded to 54.
                cx = Math.round(tl + (tr - tl) * scale);
                cy = (tt + tb) / 2;
            }
            // The bounds are built from w and h, so an odd-sized thumb keeps its exact size rather
            // than losing a pixel to halving.
            thumb.setBounds(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
            thumb.draw(canvas);
        }
    }

    private void drawClipped(Canvas canvas, Drawable d, int l, int t, int r, int b, float scale) {
        int save = canvas.save();
        if (vertical) {
            // The clip keeps the filled share: the bottom part of a vertical track, or the left
            // part of a horizontal one.
            canvas.clipRect(l, b - (b - t) * scale, r, b);
        } else {
            canvas.clipRect(l, t, l + (r - l) * scale, b);
        }
        d.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent from taking over the drag once it has begun.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    // The start is reported before the first progress change, so the listener
                    // hears start, then progress, then stop.
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
                // The release point is applied first, so the final value is reported before the
                // stop.
                trackTouch(event);
                stopTracking();
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the last value tracked.
                stopTracking();
                return true;
            default:
                // Every other action is consumed too, so the rest of the gesture keeps coming
                // here.
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void stopTracking() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
        setPressed(false);
    }

    /**
     * Mirrors the track geometry of onDraw, so a touch on the thumb's centre gives back the
     * progress it shows.
     */
    private void trackTouch(MotionEvent event) {
        float scale;
        if (vertical) {
            int inset = getThumbHeight() / 2;
            int start = getHeight() - getPaddingBottom() - inset;
            int length = start - getPaddingTop() - inset;
            // The scale is measured upwards from the bottom end. Height 214, no padding and a
            // 14-pixel thumb give start 207 and length 200, so a touch at y 107 gives 0.5, which
            // is 50 of 100. A view too short for its thumb gives 0.
            scale = length <= 0 ? 0 : (start - event.getY()) / length;
        } else {
            int inset = getThumbWidth() / 2;
            int start = getPaddingLeft() + inset;
            int length = getWidth() - getPaddingRight() - inset - start;
            scale = length <= 0 ? 0 : (event.getX() - start) / length;
        }
        // Drags past either end stop at 0 or max.
        scale = Math.max(0f, Math.min(1f, scale));
        setProgress(Math.round(scale * max), true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        // The pressed state set during a drag reaches the track and the thumb here.
        if (progressDrawable != null && progressDrawable.isStateful()) {
            progressDrawable.setState(state);
        }
        if (thumb != null && thumb.isStateful()) {
            thumb.setState(state);
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidations from the progress drawable or the thumb redraw this view.
        return who == progressDrawable || who == thumb || super.verifyDrawable(who);
    }

    /**
     * Receives progress changes and the start and end of each drag.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    /**
     * The same listener under the name most screens implement.
     */
    public interface OnSeekBarListener extends OnSeekBarChangeListener {
    }
}
