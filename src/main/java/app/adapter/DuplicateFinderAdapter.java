/*
 * Shows duplicate songs as expandable sections, with a header row for each DuplicateGroup and,
 * while that group is expanded, one child row per song. GroupedAdapter turns getGroupCount and
 * getChildCount into flat adapter positions and calls the group and child create/bind hooks
 * defined here. Selection lives in SongDuplicateViewModel: child rows read it when bound, and
 * notifyStateChanged re-reads it through the "updateState" payload without a full rebind. A header
 * tap flips the group's expanded flag and notifies the inserted or removed child range itself, so
 * getChildCount must agree with that range.
 */
package app.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import app.duplicate.DuplicateGroup;
import app.image.ImageLoader;
import app.recycler.GroupedAdapter;
import theme.ThemeManager;
import app.ui.SongDuplicateViewModel;
import app.util.FormatUtil;
import app.util.ListUtil;
import app.util.TextUtil;

import com.prisario.music.entity.Music;

import java.util.List;

public class DuplicateFinderAdapter extends GroupedAdapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final SongDuplicateViewModel viewModel;
    /**
     * Null until setGroups is called. The per-position lookups index it directly, so they only
     * work for positions counted from this same list.
     */
    private List<DuplicateGroup> groups;

    public DuplicateFinderAdapter(LayoutInflater inflater, SongDuplicateViewModel viewModel) {
        this.inflater = inflater;
        this.viewModel = viewModel;
    }

    /**
     * Keeps the caller's list reference and then calls the inherited refresh().
     */
    public void setGroups(List<DuplicateGroup> data) {
        this.groups = data;
        refresh();
    }

    /**
     * Marks every row with the "updateState" payload, so onBindViewHolder only redraws child
     * selection markers instead of rebinding text and artwork.
     */
    public void notifyStateChanged() {
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A batch containing "updateState" skips the normal bind entirely, and header rows receive
        // nothing for it.
        if (payloads.contains("updateState")) {
            if (holder instanceof DuplicateChildHolder) {
                ((DuplicateChildHolder) holder).updateSelection();
            }
        } else {
            // Empty or other payloads go to GroupedAdapter, which routes to onBindGroupHolder or
            // onBindChildHolder.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateChildHolder(ViewGroup parent) {
        return new DuplicateChildHolder(inflater.inflate(R.layout.activity_duplicated_finder_child_item, parent, false));
    }

    @Override
    public void onBindChildHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, List<Object> payLoads) {
        // childPosition indexes the song inside the group and is also shown as the row number,
        // plus one.
        DuplicateGroup group = groups.get(groupPosition);
        ((DuplicateChildHolder) holder).bind(group.getMusic(childPosition), childPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupHolder(ViewGroup parent) {
        return new DuplicateGroupHolder(inflater.inflate(R.layout.activity_duplicated_finder_group_item, parent, false));
    }

    @Override
    public int getGroupCount() {
        return ListUtil.size(groups);
    }

    // Collapsed groups show no children.
    @Override
    public int getChildCount(int groupPosition) {
        DuplicateGroup group = groups.get(groupPosition);
        if (!group.isExpanded())
            return 0;
        // This count must match the changeCount used in the header's onClick, or the inserted or
        // removed range would not match the rows the adapter reports.
        return group.getCount();
    }

    @Override
    public void onBindGroupHolder(RecyclerView.ViewHolder holder, int groupPosition, List<Object> payLoads) {
        DuplicateGroup group = groups.get(groupPosition);
        ((DuplicateGroupHolder) holder).bind(group);
    }

    private final class DuplicateGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView albumView;
        private final TextView titleView;
        private final TextView artistView;
        /**
         * Set on each bind, so a click always toggles the group this recycled row currently shows.
         */
        private DuplicateGroup group;

        public DuplicateGroupHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        void bind(DuplicateGroup group) {
            this.group = group;
            Music music = group.getHeaderMusic();
            titleView.setText(music.getDisplayName());
            // The second line is the file size formatted by Android's Formatter, and the next line
            // appends a space and the song detail after it. setText must come first, because it
            // replaces the text and append adds to it.
            artistView.setText(Formatter.formatFileSize(artistView.getContext(), music.getSize()));
            artistView.append(" " + music.getDetail());
            ImageLoader.loadMusicItemArt(albumView, music, 4);
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onClick(View v) {
            // The flag is flipped before any counts are read, so getChildCount already reflects
            // the new state when the notifications below run.
            boolean expand = !group.isExpanded();
            group.setExpanded(expand);
            // getCount is the group's song count, which equals the number of child rows appearing
            // or disappearing; an empty group notifies nothing.
            int changeCount = group.getCount();
            if (changeCount > 0) {
                // Inherited bookkeeping call, made after setExpanded and before the range
                // notifications.
                updatePositions();
                // Children start right after the header. For example, a header at adapter position
                // 5 with 3 songs inserts or removes positions 6 to 8.
                int position = getAdapterPosition() + 1;
                if (expand) {
                    notifyItemRangeInserted(position, changeCount);
                    scrollIntoView(itemView.getParent(), position);
                } else {
                    notifyItemRangeRemoved(position, changeCount);
                }
            }
        }

        private void scrollIntoView(ViewParent parent, int position) {
            // Does nothing quietly unless the row sits directly in a RecyclerView that uses a
            // LinearLayoutManager.
            if (!(parent instanceof RecyclerView)) {
                return;
            }
            RecyclerView recyclerView = (RecyclerView) parent;
            if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Scrolls only when the first new child lies past the last fully visible row. With row
            // 10 last fully visible and position 11, it scrolls to 11; a child already on screen
            // causes no scroll.
            if (position > manager.findLastCompletelyVisibleItemPosition()) {
                manager.scrollToPosition(position);
            }
        }
    }

    private final class DuplicateChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView numberView;
        private final ImageView menuView;
        private final TextView titleView;
        private final TextView artistView;
        /**
         * The song bound to this row, used by both updateSelection and onClick.
         */
        private Music music;

        public DuplicateChildHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.music_item_number);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        void bind(Music music, int position) {
            this.music = music;
            titleView.setText(TextUtil.getDisplayText(music.getTitle()));
            artistView.setText(FormatUtil.getArtistText(music.getArtist(), null));
            numberView.setText(String.valueOf(position + 1));
            updateSelection();
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void updateSelection() {
            // The marker's selected state mirrors the view model for the bound song, and the click
            // handler reads it back to decide the toggle.
            menuView.setSelected(viewModel.isSelected(music));
        }

        @Override
        public void onClick(View v) {
            // The marker is not changed here. It is redrawn from viewModel.isSelected on the next
            // bind or state payload.
            viewModel.setSelected(music, !menuView.isSelected());
        }
    }
}
