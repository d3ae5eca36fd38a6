/*
 * Turns the optional condition into ItemTouchHelper movement flags and drop checks. Each move goes
 * to the adapter first, and then the adapter is told to animate it. The holder is told when a drag
 * starts and ends.
 */
package drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reordering rows by drag, for an ItemTouchHelper: vertical drags only, no swipe. The adapter
 * hears each move as an ItemMoveListener and the dragged holder hears pick-up and drop as an
 * ItemTouchListener. An optional condition keeps rows (a header) from moving and from being
 * dropped on.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemMoveCondition condition;
    /**
     * True by default, so a long press starts a drag.
     */
    private boolean longPressDragEnabled = true;

    public ItemTouchCallback(ItemMoveCondition condition) {
        this.condition = condition;
    }

    /**
     * With false, drags start only through ItemTouchHelper.startDrag (a drag handle).
     */
    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    private boolean canMove(RecyclerView.ViewHolder holder) {
        // With no condition every row may move; the condition sees the holder's current adapter
        // position.
        return condition == null || condition.canMove(holder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A row the condition refuses gets no drag flags, so ItemTouchHelper never picks it up;
        // the swipe flags are always 0.
        int dragFlags = canMove(viewHolder) ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Only the target row is checked, so a dragged row can never be dropped onto a fixed one.
        return canMove(target);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(adapter instanceof ItemMoveListener)) {
            // false tells ItemTouchHelper that nothing moved.
            return false;
        }
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        ((ItemMoveListener) adapter).onItemMove(from, to);
        // Runs after the adapter has moved its data, so the views animate to positions that match
        // it.
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On release this is called again with a null holder in the idle state; instanceof skips
        // it, and the drop is reported from clearView instead.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemTouchListener) {
            ((ItemTouchListener) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super resets the view's drag offset first, so the holder restores its look on a settled
        // view.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchListener) {
            ((ItemTouchListener) viewHolder).onItemClear();
        }
    }

    /**
     * Whether the row at an adapter position may move or take a dropped row.
     */
    public interface ItemMoveCondition {
        boolean canMove(int position);
    }
}
