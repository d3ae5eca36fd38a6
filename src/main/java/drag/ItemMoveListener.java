/*
 * Called before the callback's notifyItemMoved, so the data must already be moved when the rows
 * animate.
 */
package drag;

/**
 * An adapter whose rows can be dragged to a new place; ItemTouchCallback reports each step of a
 * drag, and the adapter moves its data to match.
 */
public interface ItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
