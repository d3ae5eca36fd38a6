package com.prisario.music.model.lrc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import audio.player.music.equalizer.musicplayer.R;

import i4.LyricItem;

/**
 * Timed lyrics that follow playback: the line being sung is drawn in the current colour and kept
 * in the middle of the view, sliding there when it changes; the other lines use the normal colour.
 * Long lines wrap. Without lyrics the view says so.
 */
public class LyricView extends View {
    /** Time of the slide to a new current line, in ms. */
    private static final long SCROLL_DURATION = 300;

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final List<LyricItem> lines = new ArrayList<>();
    private final List<StaticLayout> layouts = new ArrayList<>();
    /** Shown while there are no lyrics. */
    private final CharSequence hint;
    private StaticLayout hintLayout;
    private int currentTextColor = 0xFFFFFFFF;
    private int normalTextColor = 0x99FFFFFF;
    private int align = 1;
    private long timeOffset;
    private long currentTime;
    private int currentIndex = -1;
    /** False for lyrics without any time tag. */
    private boolean timed;
    /** Distance from the top of the first line to the view's middle line. */
    private float scroll;
    private ValueAnimator scrollAnimator;

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hint = context.getString(R.string.views_no_lyrics);
        setTextSize(16);
    }

    /**
     * Shows lines sorted by time (null or empty means no lyrics), starting from the current time.
     * Lyrics without time tags (every time -1) are shown as plain text from the top, with no line
     * marked.
     */
    public void setLyric(List<LyricItem> lines) {
        this.lines.clear();
        if (lines != null) {
            this.lines.addAll(lines);
        }
        timed = false;
        for (LyricItem line : this.lines) {
            timed |= line.isTimed();
        }
        currentIndex = -1;
        rebuildLayouts();
        updateCurrentLine(false);
    }

    public boolean hasLyric() {
        return !lines.isEmpty();
    }

    public void setCurrentTextColor(int color) {
        currentTextColor = color;
        invalidate();
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
        invalidate();
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(int size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        rebuildLayouts();
        updateCurrentLine(false);
    }

    /**
     * 0 aligns the lines left, 2 right, anything else centres them.
     */
    public void setTextAlign(int align) {
        this.align = align;
        rebuildLayouts();
        invalidate();
    }

    /**
     * 0 normal, 1 bold, 2 italic, 3 bold italic.
     */
    public void setTextTypeface(int style) {
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
        rebuildLayouts();
        updateCurrentLine(false);
    }

    /**
     * Shifts the lyrics against playback, in ms: a positive offset shows each line earlier.
     */
    public void setTimeOffset(long offset) {
        timeOffset = offset;
        updateCurrentLine(true);
    }

    /**
     * The playback position, in ms.
     */
    public void setCurrentTime(int time) {
        currentTime = time;
        updateCurrentLine(true);
    }

    private void updateCurrentLine(boolean animate) {
        long time = currentTime + timeOffset;
        int index = -1;
        int low = 0;
        int high = timed ? lines.size() - 1 : -1;
        // The last line whose time has come.
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (lines.get(mid).getTime() <= time) {
                index = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        boolean changed = index != currentIndex;
        currentIndex = index;
        scrollTo(getScrollTarget(), animate && changed);
    }

    private float getScrollTarget() {
        if (layouts.isEmpty()) {
            return 0;
        }
        if (!timed) {
            // The first line sits at the top of the content area.
            return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        }
        int index = Math.max(0, currentIndex);
        return getLineTop(index) + layouts.get(index).getHeight() / 2f;
    }

    private void scrollTo(float target, boolean animate) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        if (!animate || !isAttachedToWindow()) {
            scroll = target;
            invalidate();
            return;
        }
        scrollAnimator = ValueAnimator.ofFloat(scroll, target);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.addUpdateListener(animation -> {
            scroll = (float) animation.getAnimatedValue();
            invalidate();
        });
        scrollAnimator.start();
    }

    private float getLineGap() {
        return paint.getTextSize() * 0.8f;
    }

    private float getLineTop(int index) {
        float top = 0;
        for (int i = 0; i < index; i++) {
            top += layouts.get(i).getHeight() + getLineGap();
        }
        return top;
    }

    private int getTextWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private void rebuildLayouts() {
        layouts.clear();
        hintLayout = null;
        int width = getTextWidth();
        if (width <= 0) {
            return;
        }
        for (LyricItem line : lines) {
            layouts.add(makeLayout(line.getText(), width));
        }
        hintLayout = makeLayout(hint, width);
    }

    @SuppressWarnings("deprecation")
    private StaticLayout makeLayout(CharSequence text, int width) {
        Layout.Alignment alignment = align == 0 ? Layout.Alignment.ALIGN_NORMAL
                : align == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        return new StaticLayout(text, paint, width, alignment, 1f, 0f, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuildLayouts();
        scrollTo(getScrollTarget(), false);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (layouts.isEmpty()) {
            if (hintLayout != null) {
                paint.setColor(normalTextColor);
                canvas.save();
                canvas.translate(getPaddingLeft(), middle - hintLayout.getHeight() / 2f);
                hintLayout.draw(canvas);
                canvas.restore();
            }
            return;
        }
        float top = middle - scroll;
        for (int i = 0; i < layouts.size(); i++) {
            StaticLayout layout = layouts.get(i);
            // Only lines that reach into the view are drawn.
            if (top + layout.getHeight() >= 0 && top <= getHeight()) {
                paint.setColor(i == currentIndex ? currentTextColor : normalTextColor);
                canvas.save();
                canvas.translate(getPaddingLeft(), top);
                layout.draw(canvas);
                canvas.restore();
            }
            top += layout.getHeight() + getLineGap();
        }
    }
}
