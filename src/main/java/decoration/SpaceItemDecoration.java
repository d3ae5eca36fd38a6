/*
 * Computes per-item offsets for a RecyclerView. Grids get an even split of space around every
 * cell. Other layouts get edge before the first item, space after each middle item and edge after
 * the last, laid along the list's axis and mirrored for right-to-left horizontal lists.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Empty space between items. In a linear list the items are space pixels apart along the list,
 * with edge pixels before the first and after the last. In a grid every cell gets half of space on
 * each side, so cells are space apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int edge;

    /**
     * The list's ends get the same space as the gaps.
     */
    public SpaceItemDecoration(int space) {
        this(space, space);
    }

    public SpaceItemDecoration(int space, int edge) {
        this.space = space;
        this.edge = edge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            // With an odd space the extra pixel goes right and bottom: space 5 gives 2 left and
            // top and 3 right and bottom, so neighbouring cells are still 5 apart.
            int half = space / 2;
            outRect.set(half, half, space - half, space - half);
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        // An item being removed or not yet bound has no adapter position and gets no offset.
        if (position == RecyclerView.NO_POSITION) {
            outRect.setEmpty();
            return;
        }
        int count = state.getItemCount();
        int before = position == 0 ? edge : 0;
        // With a single item, position 0 is also count - 1, so it gets edge on both sides and no
        // gap.
        int after = position == count - 1 ? edge : space;
        // Any manager that is not a LinearLayoutManager falls to the vertical branch.
        boolean horizontal = manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
        if (horizontal) {
            boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            // In right-to-left order the first item sits at the right, so the before and after
            // offsets swap sides.
            outRect.set(rtl ? after : before, 0, rtl ? before : after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }
}
