/*
 * Keeps all of SuggestedListAdapter's binding and tap handling and swaps only two hooks: the grid
 * item layout, and art view type 0 for ImageLoader.loadMusicItemArt.
 */
package app.adapter;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

/**
 * Songs of one suggestion section (recently added, featured) as rows of a three-row horizontal
 * grid; taps behave as in SuggestedListAdapter.
 */
public class SuggestedGridAdapter extends SuggestedListAdapter {

    public SuggestedGridAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.suggested_grid_item;
    }

    @Override
    protected int getArtViewType() {
        return 0;
    }
}
