/*
 * Keeps a multi-select list of songs: musics is the list shown, selected holds the picked songs,
 * and every change to selected ends in notifySelectionChanged so the listener gets the new count.
 * Changes that touch only the selection are posted with the PAYLOAD_SELECTION token. The
 * three-argument onBindViewHolder turns that token into a tick-box update instead of a full rebind
 * with title, detail and artwork. Holders read musicSet, showArtwork and selected from the outer
 * adapter.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.image.ImageLoader;
import theme.ThemeManager;

/**
 * Songs to pick from: a tap on a row selects or unselects it, and the listener hears the new
 * number of selected songs. Rows show the title and, under it, the artist; in the deleted-songs
 * set (-15) they show the file path instead, which is what tells deleted files apart.
 */
public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicHolder> {
    /**
     * A marker payload compared by identity; a private new Object cannot be mistaken for any other
     * payload.
     */
    private static final Object PAYLOAD_SELECTION = new Object();
    private final LayoutInflater inflater;
    private final MusicSet musicSet;
    private final boolean showArtwork;
    /**
     * A hash set, so selection depends on Music's equals and hashCode; the order of selected songs
     * comes from musics, not from this set.
     */
    private final Set<Music> selected = new HashSet<>();
    /**
     * Starts as the immutable empty list, so getItemCount and the loops work before setMusics is
     * called.
     */
    private List<Music> musics = Collections.emptyList();
    private SelectionListener selectionListener;

    /**
     * recyclerView is the list that shows the rows; showArtwork adds each song's artwork.
     */
    public MusicListAdapter(RecyclerView recyclerView, LayoutInflater inflater, MusicSet musicSet, boolean showArtwork) {
        this.inflater = inflater;
        this.musicSet = musicSet;
        this.showArtwork = showArtwork;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Shows musics. Songs selected before stay selected if they are still in the list.
     */
    public void setMusics(List<Music> musics) {
        this.musics = musics == null ? Collections.emptyList() : musics;
        // retainAll drops songs that are no longer shown, and comparing sizes before and after
        // tells whether the listener needs a new count. E.g. with 3 songs selected and 1 of them
        // gone from the new list, the size goes from 3 to 2 and the listener hears 2.
        int before = selected.size();
        selected.retainAll(this.musics);
        notifyDataSetChanged();
        if (selected.size() != before) {
            notifySelectionChanged();
        }
    }

    /**
     * The selected songs, in list order.
     */
    public List<Music> getSelectedMusics() {
        // Walks musics rather than the set, so the result follows list order and holds a song
        // twice if the list shows it twice.
        List<Music> result = new ArrayList<>();
        for (Music music : musics) {
            if (selected.contains(music)) {
                result.add(music);
            }
        }
        return result;
    }

    public void selectAll(boolean select) {
        // Clears first, so selectAll(false) unselects everything and selectAll(true) ends with
        // exactly the listed songs. The listener is told even when the count did not change.
        selected.clear();
        if (select) {
            selected.addAll(musics);
        }
        // A payload-only refresh of every row, so no artwork is reloaded.
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_SELECTION);
        notifySelectionChanged();
    }

    public void clearSelection() {
        selectAll(false);
    }

    /**
     * Selects one song of the list, e.g. the row a multi-selection was started from.
     */
    public void select(Music music) {
        int index = musics.indexOf(music);
        // add returns false for a song that is already selected, so a repeated call notifies
        // nothing; a song not in the list (index -1) is ignored.
        if (index >= 0 && selected.add(music)) {
            notifyItemChanged(index, PAYLOAD_SELECTION);
            notifySelectionChanged();
        }
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected.size());
        }
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    @Override
    public MusicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.views_music_select_item, parent, false);
        ThemeManager.getInstance().applyTheme(view);
        return new MusicHolder(view);
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position) {
        holder.bind(musics.get(position));
    }

    @Override
    public void onBindViewHolder(MusicHolder holder, int position, List<Object> payloads) {
        // RecyclerView passes an empty payload list for a full rebind; only when the marker is
        // present is the tick box updated alone.
        if (payloads.contains(PAYLOAD_SELECTION)) {
            holder.updateSelection();
        } else {
            onBindViewHolder(holder, position);
        }
    }

    class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView artView;
        private final TextView titleView;
        private final TextView detailView;
        private final View selectView;
        private Music music;

        MusicHolder(View itemView) {
            super(itemView);
            artView = itemView.findViewById(R.id.views_music_select_art);
            titleView = itemView.findViewById(R.id.views_music_select_title);
            detailView = itemView.findViewById(R.id.views_music_select_detail);
            selectView = itemView.findViewById(R.id.views_music_select_box);
            // Artwork visibility is fixed per holder, since showArtwork never changes after
            // construction.
            artView.setVisibility(showArtwork ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(this);
        }

        void bind(Music music) {
            this.music = music;
            titleView.setText(music.getTitle());
            detailView.setText(musicSet.getId() == MusicSet.DELETED ? music.getPath() : music.getArtist());
            if (showArtwork) {
                ImageLoader.loadMusicArtAnimated(artView, music, R.drawable.vector_default_music);
            }
            updateSelection();
        }

        void updateSelection() {
            selectView.setSelected(selected.contains(music));
        }

        @Override
        public void onClick(View v) {
            // A holder clicked before its first bind has no song.
            if (music == null) {
                return;
            }
            // remove returns true when the song was selected, so a tap toggles: a selected song is
            // removed, any other is added.
            if (!selected.remove(music)) {
                selected.add(music);
            }
            updateSelection();
            notifySelectionChanged();
        }
    }
}
