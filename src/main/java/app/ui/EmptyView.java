/*
 * Empty state that is off by default: showEmpty() reaches the base class only after
 * setShowWhenEmpty(true).
 */
package app.ui;

import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import ui.EmptyStateView;

/**
 * An empty state that stays hidden unless the page asks for it with setShowWhenEmpty(true).
 */
public class EmptyView extends EmptyStateView {
    private boolean showWhenEmpty;

    public EmptyView(RecyclerView recyclerView, ViewStub stub) {
        super(recyclerView, stub);
    }

    /**
     * Changing the flag neither shows nor hides the view now; it only decides what the next
     * showEmpty() call does.
     */
    public void setShowWhenEmpty(boolean showWhenEmpty) {
        this.showWhenEmpty = showWhenEmpty;
    }

    @Override
    public void showEmpty() {
        // When the flag is false this call leaves the current state as it is.
        if (showWhenEmpty) {
            super.showEmpty();
        }
    }

    public void setShowIcon(boolean show) {
        setIconVisible(show);
    }

    public void setEmptyText(String text) {
        setMessage(text);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        setButtonListener(listener);
    }
}
