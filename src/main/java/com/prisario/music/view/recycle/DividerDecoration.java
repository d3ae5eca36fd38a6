/*
 * Reserves size pixels after every item but the last in getItemOffsets and paints a rectangle into
 * that gap in onDraw. Both use isLast and isVertical, so the space kept and the line drawn match.
 * Instances are made only by DividerBuilder, and their settings do not change afterwards.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of one colour between the rows of a linear list (between the columns of a horizontal
 * one). The line is size pixels thick and is kept margin pixels from the list's edges, at both
 * ends for TYPE_BOTH or at the start only for TYPE_START. A transparent line is just a gap.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    public static final int TYPE_BOTH = 0;
    public static final int TYPE_START = 1;

    private final Paint paint = new Paint();
    private final int size;
    private final int margin;
    /**
     * endMargin in onDraw checks for TYPE_BOTH alone, so any other value behaves as TYPE_START.
     */
    private final int type;

    private DividerDecoration(DividerBuilder builder) {
        paint.setColor(builder.color);
        size = builder.size;
        margin = builder.margin;
        type = builder.type;
    }

    private static boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // A layout manager that is not a LinearLayoutManager, or no manager, is taken as vertical.
        return !(manager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
    }

    private static boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // No adapter, or a child without an adapter position, counts as last, so it gets no gap
        // and no line.
        return adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.setEmpty();
        } else if (isVertical(parent)) {
            // The gap goes below the row in a vertical list and to its right in a horizontal one.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With a transparent colour or no size nothing is drawn, while getItemOffsets still keeps
        // the gap.
        if (paint.getAlpha() == 0 || size <= 0) {
            return;
        }
        boolean vertical = isVertical(parent);
        int endMargin = type == TYPE_BOTH ? margin : 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (vertical) {
                boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                // In right-to-left layout the start is on the right, so margin and end margin swap
                // sides. Example: TYPE_START, margin 16, width 400, no padding: the line runs
                // 16–400 left to right and 0–384 right to left.
                int left = parent.getPaddingLeft() + (rtl ? endMargin : margin);
                int right = parent.getWidth() - parent.getPaddingRight() - (rtl ? margin : endMargin);
                // The translation is added so the line follows its row during item animations.
                int top = child.getBottom() + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + size, paint);
            } else {
                int top = parent.getPaddingTop() + margin;
                // Horizontal lists do not check layout direction: margin is at the top, end margin
                // at the bottom.
                int bottom = parent.getHeight() - parent.getPaddingBottom() - endMargin;
                int left = child.getRight() + Math.round(child.getTranslationX());
                c.drawRect(left, top, left + size, bottom, paint);
            }
        }
    }

    /**
     * Sets up a DividerDecoration: transparent, a hairline (half a dp, at least a pixel), no
     * margin and TYPE_BOTH unless told.
     */
    public static class DividerBuilder {
        /**
         * 0 is fully transparent, so an unset colour makes the divider a plain gap.
         */
        private int color;
        private int size;
        private int margin;
        private int type = TYPE_BOTH;

        public DividerBuilder(Context context) {
            // Half a dp rounded: density 2 gives 1px, density 3 gives round(1.5) = 2px, density
            // 0.75 gives 0, raised to 1.
            size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density * 0.5f));
        }

        public DividerBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public DividerBuilder setSize(int size) {
            this.size = size;
            return this;
        }

        public DividerBuilder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public DividerBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(this);
        }
    }
}
