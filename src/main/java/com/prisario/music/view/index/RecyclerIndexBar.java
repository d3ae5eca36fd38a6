/*
 * Draws a vertical column of section strings centred in the view and turns touches into a section
 * index. onDraw and onTouchEvent both place cells with getCellHeight and getFirstCellTop, so the
 * band where a letter is drawn is also the band that selects it. A touch first moves the highlight
 * through setSelectedIndex and then reports the index to the listener.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of section letters beside a list. Touching or sliding along it reports the letter
 * under the finger; the selected letter is drawn in the selected colour.
 */
public class RecyclerIndexBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> sections = new ArrayList<>();
    private int selectedColor = 0xFFFFFFFF;
    private int normalColor = 0x80FFFFFF;
    /**
     * -1 means no letter is highlighted; setSections goes back to it because an old index may not
     * match the new list.
     */
    private int selectedIndex = -1;
    private OnIndexSelectedListener listener;

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11sp is converted to pixels, so the letters follow the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        invalidate();
    }

    public void setSections(List<String> sections) {
        this.sections.clear();
        this.sections.addAll(sections);
        selectedIndex = -1;
        invalidate();
    }

    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            invalidate();
        }
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Height of one letter's cell: a comfortable line, shrunk when the bar is too short for all.
     */
    private float getCellHeight() {
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: text size 33px gives a comfortable cell of 52.8px, but 500px of room for 26
        // sections gives 500 / 26 ≈ 19.2px, so the cell is 19.2px. Math.max(1, …) keeps an empty
        // list from dividing by zero.
        return Math.min(paint.getTextSize() * 1.6f, available / Math.max(1, sections.size()));
    }

    private float getFirstCellTop() {
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the block of cells in the padded area; when cells were shrunk to fit, the block
        // fills the area and this is just the top padding.
        return getPaddingTop() + (available - getCellHeight() * sections.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getCellHeight();
        float top = getFirstCellTop();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Offset from a cell's top to the text baseline that puts the text's middle at the cell's
        // middle; ascent is negative. Example: cell 20, ascent -10, descent 3 gives (20 + 10 - 3)
        // / 2 = 13.5.
        float baseline = (cell - metrics.ascent - metrics.descent) / 2;
        for (int i = 0; i < sections.size(); i++) {
            paint.setColor(i == selectedIndex ? selectedColor : normalColor);
            canvas.drawText(sections.get(i), x, top + cell * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sections.isEmpty()) {
            // Returning false refuses the gesture, so an empty bar gets no later events of it.
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            setPressed(true);
            // The int cast truncates toward zero, and the clamp below keeps touches above or below
            // the column on the first or last letter. Example: 10px above the top with 20px cells
            // gives -0.5, then 0.
            int index = (int) ((event.getY() - getFirstCellTop()) / getCellHeight());
            index = Math.max(0, Math.min(sections.size() - 1, index));
            // ACTION_DOWN reports even the letter already selected, so tapping it again scrolls
            // again. A move reports only when the letter changes, so the listener is not called
            // for every pixel.
            if (index != selectedIndex || action == MotionEvent.ACTION_DOWN) {
                setSelectedIndex(index);
                if (listener != null) {
                    listener.onIndexSelected(index);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setPressed(false);
        }
        // Every event is consumed, including up and cancel, so the whole gesture stays with the
        // bar.
        return true;
    }

    /**
     * Told of the section letter the user touches.
     */
    public interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }
}
