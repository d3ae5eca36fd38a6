package recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider under every row of a vertical list except the last: the drawable, height pixels tall,
 * inset by the start and end padding. The setters return this so it can be set up in one chain
 * and passed straight to addItemDecoration.
 */
public class ItemDecorationBuilder extends RecyclerView.ItemDecoration {
    private int startPadding;
    private int endPadding;
    private int height;
    private Drawable drawable;

    public ItemDecorationBuilder setStartPadding(int startPadding) {
        this.startPadding = startPadding;
        return this;
    }

    public ItemDecorationBuilder setEndPadding(int endPadding) {
        this.endPadding = endPadding;
        return this;
    }

    public ItemDecorationBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public ItemDecorationBuilder setDrawable(Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (drawable == null || height <= 0) {
            return;
        }
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int left = parent.getPaddingLeft() + (rtl ? endPadding : startPadding);
        int right = parent.getWidth() - parent.getPaddingRight() - (rtl ? startPadding : endPadding);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            int top = child.getBottom() + Math.round(child.getTranslationY());
            drawable.setBounds(left, top, right, top + height);
            drawable.draw(c);
        }
    }
}
