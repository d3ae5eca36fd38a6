/*
 * Turns a list of SearchGroups into a flat row list for a RecyclerView and passes row clicks to
 * one listener. filter pushes the query into each group, then buildRows rebuilds rows from the
 * groups' results and visibility and the whole list is redrawn; a header tap does the same after
 * toggling its group. The adapter keeps the group objects themselves, so filter results and
 * collapsed state live on them.
 */
package app.search;

import android.app.Activity;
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
import java.util.List;

import app.image.ImageLoader;
import app.music.helper.MusicSetHelper;
import player.MusicPlayer;
import player.TimeFormat;
import theme.ThemeManager;

/**
 * The search results: for each group with matches, a header row (title and number of matches; a
 * tap collapses or expands the group), then the matching songs or sets. Rows report taps on
 * themselves and on their menu button to the {@link OnItemClickListener}.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        /**
         * {@code view} is the row, or its menu button (id music_item_menu).
         */
        void onItemClick(View view, SearchItem item);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MUSIC = 1;
    private static final int TYPE_SET = 2;

    private final Activity activity;
    private final LayoutInflater inflater;
    private final List<SearchGroup> groups = new ArrayList<>();
    /** A row is a SearchGroup (its header) or a SearchItem. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * The last query given to filter, applied again when setGroups replaces the groups.
     */
    private String query = "";
    private OnItemClickListener listener;

    public SearchAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the groups; the current query is applied to them.
     */
    public void setGroups(List<SearchGroup> groups) {
        // The given list is copied, so later changes to the caller's list do not reach the
        // adapter; the group objects themselves are shared.
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        filter(query);
    }

    public List<SearchGroup> getGroups() {
        // Returns a copy so callers cannot reorder or resize the adapter's groups.
        return new ArrayList<>(groups);
    }

    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Shows the items matching the query (trimmed and lower-cased; empty shows everything).
     */
    public void filter(String query) {
        // A null query is stored as empty.
        this.query = query == null ? "" : query;
        for (SearchGroup group : groups) {
            group.filter(this.query);
        }
        buildRows();
        // Every filter redraws the whole list, as rows may have appeared, vanished or moved.
        notifyDataSetChanged();
    }

    private void buildRows() {
        rows.clear();
        for (SearchGroup group : groups) {
            List<SearchItem> results = group.getResults();
            // A group with no matches is left out entirely, header included.
            if (results.isEmpty()) {
                continue;
            }
            rows.add(group);
            // A collapsed group still shows its header, so it can be expanded again.
            if (group.isVisible()) {
                rows.addAll(results);
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row instanceof SearchGroup) {
            return TYPE_HEADER;
        }
        // Every row that is not a group is a SearchItem; isMusic splits songs from sets.
        return ((SearchItem) row).isMusic() ? TYPE_MUSIC : TYPE_SET;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            holder = new HeaderHolder(inflater.inflate(R.layout.layout_search_group_header, parent, false));
        } else if (viewType == TYPE_MUSIC) {
            holder = new MusicHolder(inflater.inflate(R.layout.fragment_music_list_item, parent, false));
        } else {
            holder = new SetHolder(inflater.inflate(R.layout.fragment_album_list_item, parent, false));
        }
        // The theme is applied once when a holder is created, not on each rebind.
        ThemeManager.getInstance().applyTheme(holder.itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // The holder type follows getItemViewType, so each cast matches its row; the last branch
        // assumes every non-song item is a SetItem.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind((SearchGroup) row);
        } else if (holder instanceof MusicHolder) {
            ((MusicHolder) holder).bind((MusicItem) row);
        } else {
            ((SetHolder) holder).bind((SetItem) row);
        }
    }

    private void dispatchClick(View view, SearchItem item) {
        // Clicks are dropped while no listener is set or before the holder is bound.
        if (listener != null && item != null) {
            listener.onItemClick(view, item);
        }
    }

    private final class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final ImageView arrowView;
        private SearchGroup group;

        HeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.search_group_title);
            arrowView = itemView.findViewById(R.id.search_group_arrow);
            itemView.setOnClickListener(this);
        }

        void bind(SearchGroup group) {
            this.group = group;
            // Shows the title followed by the number of current matches in brackets, e.g. 3
            // matches gives "title (3)".
            titleView.setText(activity.getString(group.getTitleRes()) + " (" + group.getResults().size() + ")");
            // The arrow sits at its drawn angle when expanded and is turned 90 degrees
            // anticlockwise when collapsed.
            arrowView.setRotation(group.isVisible() ? 0f : -90f);
        }

        @Override
        public void onClick(View v) {
            // Flips the shared group's state and rebuilds all rows, since its items are added or
            // removed below the header.
            group.setVisible(!group.isVisible());
            buildRows();
            notifyDataSetChanged();
        }
    }

    private final class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView albumView;
        private final ImageView menuView;
        private final TextView titleView;
        private final TextView artistView;
        private final TextView durationView;
        private final View stateView;
        private MusicItem item;

        MusicHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            durationView = itemView.findViewById(R.id.music_item_duration);
            stateView = itemView.findViewById(R.id.music_item_state);
            // Row and menu button share one handler; the clicked view goes to the listener so it
            // can tell them apart by id.
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
        }

        void bind(MusicItem item) {
            this.item = item;
            Music music = item.getMusic();
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            durationView.setText(TimeFormat.formatDuration(music.getDuration()));
            ImageLoader.loadMusicArtAnimated(albumView, music, R.drawable.vector_default_music);
            // The playing song shows the play-state marker in place of its duration.
            boolean playing = music.equals(MusicPlayer.getInstance().getCurrentMusic());
            // INVISIBLE keeps the duration's space so the row layout does not shift; the marker is
            // GONE otherwise.
            durationView.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
            stateView.setVisibility(playing ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            dispatchClick(v, item);
        }
    }

    private final class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView albumView;
        private final ImageView menuView;
        private final TextView titleView;
        private final TextView artistView;
        private final TextView desView;
        private SetItem item;

        SetHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            desView = itemView.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
        }

        void bind(SetItem item) {
            this.item = item;
            MusicSet set = item.getSet();
            // A folder shows its last path segment as the title and its full path below.
            titleView.setText(MusicSetHelper.getDisplayPath(set));
            // Sets are told apart by id: only a folder shows its path in the second line.
            if (set.getId() == MusicSet.FOLDER) {
                artistView.setText(set.getPath());
            } else {
                artistView.setText(MusicSetHelper.getDisplayTitle(set));
            }
            // desView may be absent from the layout, so it is checked; the count text is set even
            // while the view is hidden.
            if (desView != null) {
                desView.setVisibility(set.getId() == MusicSet.FOLDER ? View.VISIBLE : View.GONE);
                desView.setText(MusicSetHelper.getSongCountText(set.getMusicCount()));
            }
            ImageLoader.loadSetItemArt(albumView, set, 0);
        }

        @Override
        public void onClick(View v) {
            dispatchClick(v, item);
        }
    }
}
