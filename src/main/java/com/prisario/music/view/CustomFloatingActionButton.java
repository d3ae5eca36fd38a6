package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The screen's floating button, shared by the pages of a host. Each page binds it to its list and
 * gives it an action; the button hides while that list scrolls down and comes back when it
 * scrolls up. Its icon follows the selected state (set by the page).
 */
public class CustomFloatingActionButton extends FloatingActionButton {
    private RecyclerView recyclerView;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                hide();
            } else if (dy < 0) {
                show();
            }
        }
    };

    public CustomFloatingActionButton(Context context) {
        super(context);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalColor(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /**
     * Moves the button to recyclerView with listener as its click action. A null list or listener
     * leaves the button without an action and hides it.
     */
    public void bind(RecyclerView recyclerView, View.OnClickListener listener) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        setOnClickListener(listener);
        if (recyclerView == null || listener == null) {
            hide();
            return;
        }
        recyclerView.addOnScrollListener(scrollListener);
        show();
    }

    /**
     * Same as bind.
     */
    public void attachRecyclerView(RecyclerView recyclerView, View.OnClickListener listener) {
        bind(recyclerView, listener);
    }

    /**
     * Same as bind; setAction(null, null) takes the button away from the page.
     */
    public void setAction(RecyclerView recyclerView, View.OnClickListener listener) {
        bind(recyclerView, listener);
    }
}
