/*
 * Adds nothing to EmptyStateView; it only passes the list and the stub for its state view to the
 * parent constructor.
 */
package list;

import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import ui.EmptyStateView;

/**
 * The loading state of a list that always has rows once loaded (a header at least), so it
 * never needs an empty message.
 */
public class EmptyListController extends EmptyStateView {

    public EmptyListController(RecyclerView recyclerView, ViewStub stub) {
        super(recyclerView, stub);
    }
}
