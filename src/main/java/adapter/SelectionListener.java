/*
 * Reports only how many items are selected, not which ones.
 */
package adapter;

/**
 * Told when the number of selected items changes.
 */
public interface SelectionListener {
    void onSelectionChanged(int count);
}
