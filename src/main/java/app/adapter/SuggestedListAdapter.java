/*
 * Holds one section's MusicSet and songs, which setData sets together, and binds each song into a
 * card. The card's layout and art view type come from two protected hooks that subclasses
 * override. Holders apply the current theme again on every bind, which is why refreshTheme only
 * has to rebind the rows. A tap hands the section's set, a copy of its songs and the tapped song
 * to MusicPlayer.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.image.ImageLoader;
import app.music.helper.MusicPreferences;
import player.MusicPlayer;
import theme.ThemeManager;

/**
 * Songs of one suggestion section as cards in a horizontal row. A tap plays the section from that
 * song, as a tap in a song list does (opening the player when the track-click setting says so).
 */
public class SuggestedListAdapter extends RecyclerView.Adapter<SuggestedListAdapter.SongHolder> {
    protected final BaseActivity activity;
    private MusicSet musicSet;
    /**
     * The immutable empty list until setData runs, so getItemCount is 0 before data arrives.
     */
    private List<Music> musics = Collections.emptyList();

    public SuggestedListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setData(MusicSet musicSet, List<Music> musics) {
        this.musicSet = musicSet;
        // Null songs become an empty list; the list passed in is kept as it is, so changes to it
        // are not announced to the RecyclerView.
        this.musics = musics == null ? Collections.<Music>emptyList() : musics;
        notifyDataSetChanged();
    }

    /**
     * Rebinds the rows, which re-themes them.
     */
    public void refreshTheme() {
        // A range change without a payload makes RecyclerView run onBindViewHolder again for every
        // row.
        notifyItemRangeChanged(0, getItemCount());
    }

    protected int getLayoutId() {
        return R.layout.suggested_list_item;
    }

    /**
     * The art view type for ImageLoader.loadMusicItemArt: 5 is the rounded card.
     */
    protected int getArtViewType() {
        return 5;
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHolder(activity.getLayoutInflater().inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        holder.bind(musics.get(position));
    }

    class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView artView;
        private final TextView titleView;
        private final TextView artistView;
        private Music music;

        SongHolder(View itemView) {
            super(itemView);
            artView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        void bind(Music music) {
            this.music = music;
            // Themed on each bind rather than at creation, so a rebind after a theme change picks
            // up the new theme.
            ThemeManager.getInstance().applyTheme(itemView);
            ImageLoader.loadMusicItemArt(artView, music, getArtViewType());
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
        }

        @Override
        public void onClick(View v) {
            // The player gets a copy of the section's songs, not the adapter's own list.
            List<Music> list = new ArrayList<>(musics);
            // The track-click setting decides whether the now-playing screen opens after playback
            // starts; the two branches also pass different last arguments to play.
            if (MusicPreferences.getInstance().isTrackClickOperation()) {
                MusicPlayer.getInstance().play(musicSet, list, music, 1);
                AndroidUtil.start(activity, MusicPlayActivity.class);
            } else {
                MusicPlayer.getInstance().play(musicSet, list, music, 2);
            }
        }
    }
}
