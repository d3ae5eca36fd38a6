/*
 * A LinearLayoutManager that reports auto-measure as on, so a wrap_content RecyclerView takes its
 * size from its laid-out children.
 */
package com.prisario.music.view.recycle;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager for lists whose RecyclerView is wrap_content: it measures the list to its
 * rows instead of the space on offer.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // true makes RecyclerView lay out children during its measure pass and size itself from
        // their bounds.
        return true;
    }
}
