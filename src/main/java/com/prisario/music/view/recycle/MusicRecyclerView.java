/*
 * A RecyclerView whose constructor installs a DefaultItemAnimator with change animations turned
 * off.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The song and set lists. Rows are rebound in place (the playing mark moves with
 * notifyItemChanged), so change animations are off: a rebound row does not blink. Moves,
 * inserts and removals still animate.
 */
public class MusicRecyclerView extends RecyclerView {

    public MusicRecyclerView(Context context) {
        // Code creation goes through the XML constructor, so both get the same animator.
        this(context, null);
    }

    public MusicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Without change animations a notifyItemChanged rebinds the row's own view holder instead
        // of cross-fading an old and a new one.
        animator.setSupportsChangeAnimations(false);
        setItemAnimator(animator);
    }
}
