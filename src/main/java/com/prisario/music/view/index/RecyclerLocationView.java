/*
 * Follows one RecyclerView through a scroll listener and recomputes its own visibility on every
 * scroll and whenever the list, the position or the allowance changes. shouldShow needs a
 * LinearLayoutManager with laid-out children and compares the position with the completely visible
 * range. A click jumps the list and hides the button at once; the next scroll recomputes it.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A "locate" button for the row of the playing song. It shows only while that row is scrolled
 * out of view of the attached list (and the page allows it); a tap scrolls the row to the top.
 */
public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * NO_POSITION is negative, so the button stays hidden until setPosition gives a row.
     */
    private int position = RecyclerView.NO_POSITION;
    private boolean allowShown = true;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateVisibility();
        }
    };

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // Hidden from the start; a list and a position must come first.
        setVisibility(GONE);
    }

    /**
     * Follows recyclerView from now on, in place of any list attached before.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        // Attaching the same list again returns here, so the scroll listener is not added a second
        // time.
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        updateVisibility();
    }

    /**
     * Lets go of recyclerView if it is the attached list, and hides.
     */
    public void detachRecyclerView(RecyclerView recyclerView) {
        // A list other than the attached one is ignored, so detaching a stale list cannot drop one
        // attached since.
        if (recyclerView != null && this.recyclerView == recyclerView) {
            recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView = null;
            updateVisibility();
        }
    }

    /**
     * The adapter position of the playing row; a negative value means none.
     */
    public void setPosition(int position) {
        this.position = position;
        updateVisibility();
    }

    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        updateVisibility();
    }

    private void updateVisibility() {
        setVisibility(shouldShow() ? VISIBLE : GONE);
    }

    private boolean shouldShow() {
        if (!allowShown || recyclerView == null || position < 0) {
            return false;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // A position beyond a list that has shrunk hides the button.
        if (adapter == null || position >= adapter.getItemCount()) {
            return false;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // With no children laid out the find methods have no range to give, so the button stays
        // hidden rather than counting every row as off screen.
        if (!(manager instanceof LinearLayoutManager) || manager.getChildCount() == 0) {
            return false;
        }
        LinearLayoutManager linear = (LinearLayoutManager) manager;
        int first = linear.findFirstCompletelyVisibleItemPosition();
        int last = linear.findLastCompletelyVisibleItemPosition();
        // Only completely visible rows count, so a row cut at an edge shows the button. Example:
        // first 3, last 10 and position 11 show it; position 7 hides it.
        return position < first || position > last;
    }

    @Override
    public void onClick(View v) {
        if (recyclerView == null || position < 0) {
            return;
        }
        // Stops any fling first so the remaining fling does not carry the list off the row again.
        recyclerView.stopScroll();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // An offset of 0 puts the row at the top edge, where scrollToPosition would only bring it
        // just into view.
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else if (manager != null) {
            manager.scrollToPosition(position);
        }
        // Hidden straight away; onScrolled recomputes visibility after the jump.
        setVisibility(GONE);
    }
}
