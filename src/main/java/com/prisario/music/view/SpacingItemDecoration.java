/*
 * Sets each grid cell's offsets so that the outer edges get padding, the gaps between columns get
 * space, and every column loses the same total width. For one cell it computes share, the
 * horizontal spacing per column, and then splits that share between the cell's left and right from
 * its column index.
 */
package com.prisario.music.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a grid: padding pixels at its left and right edges and space pixels between cells,
 * shared out so every column keeps the same width. Rows are space apart. Rows that span the whole
 * grid (ads) and lists that are not grids get no offsets.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int padding;
    private final int space;

    public SpacingItemDecoration(int padding, int space) {
        this.padding = padding;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Cleared first, so every early return leaves the item with no offsets.
        outRect.setEmpty();
        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // A negative span index means no column is known for the item.
        if (params.getSpanSize() >= spanCount || params.getSpanIndex() < 0) {
            return;
        }
        int column = params.getSpanIndex();
        // Each cell's share of all horizontal spacing: two edges and spanCount - 1 gaps.
        int share = (2 * padding + (spanCount - 1) * space) / spanCount;
        // With padding 16, space 8 and 3 columns, share is 48 / 3 = 16. Column 0 gets left 16 and
        // right 0, column 1 gets 8 and 8, and column 2 gets 0 and 16, so each gap adds up to 8 and
        // each cell gives up 16. Integer division can round share down when the sum does not
        // divide evenly.
        int left = padding + column * (space - share);
        outRect.left = left;
        outRect.right = share - left;
        outRect.bottom = space;
    }
}
