package drag;

/**
 * A view holder that shows when it is being dragged.
 */
public interface ItemTouchListener {

    /** The row was picked up. */
    void onItemSelected();

    /** The row was dropped. */
    void onItemClear();
}
