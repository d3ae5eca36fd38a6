/*
 * Shows every set of the kind named by the "setId" extra as a checkable list and runs song actions
 * on the checked ones. loadInBackground reads the list, and onLoadFinished applies it and drops
 * checks on sets that are gone. startLoad runs again on reloadData and on every
 * LibraryChangedEvent. The selected set is shared by the select-all button, the row holders and
 * the action buttons, and updateSelection keeps the title count and select-all state in step with
 * it. Song actions gather the songs off the UI thread and hand them back to onSongsAction on the
 * UI thread.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.image.ImageLoader;
import app.music.helper.MusicSetHelper;
import data.AsyncRunner;
import data.MusicLibrary;
import event.LibraryChangedEvent;
import music.popup.MusicSetsSharePopup;
import player.MusicPlayer;
import player.TimeFormat;
import theme.ThemeManager;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * Multi-selection of the sets of one kind (artists -4, albums -5, folders -6, genres -8), with
 * select-all in the toolbar. The songs of the selected sets are played, added to a playlist or
 * the queue; "more" renames (one set) or shares them. The list is read from the library, so it
 * follows library changes; the set the selection started from comes preselected.
 */
public class ActivityMusicSetEdit extends BaseActivity implements View.OnClickListener {

    /**
     * The kind of set passed to MusicLibrary.getSets. It is read from the "setId" extra and falls
     * back to MusicSet.ALBUM when the extra is absent.
     */
    protected int setId;
    /**
     * Sets in the order the library returns them. Rows and the order of gathered songs both follow
     * this list.
     */
    protected final List<MusicSet> sets = new ArrayList<>();
    /**
     * Checked sets. Being a HashSet, membership rests on MusicSet's equals and hashCode, so a
     * freshly loaded set that equals a checked one stays checked.
     */
    protected final Set<MusicSet> selected = new HashSet<>();
    private Toolbar toolbar;
    private ImageView selectAllButton;
    private SetAdapter adapter;

    /**
     * The sets the caller shows are read again from the library, in the same order.
     */
    public static void start(Activity activity, int setId, List<MusicSet> sets, MusicSet musicSet) {
        activity.startActivity(new Intent(activity, ActivityMusicSetEdit.class).putExtra("setId", setId).putExtra("set", musicSet));
    }

    public static void open(Activity activity, int listType, List<MusicSet> sets, MusicSet musicSet) {
        start(activity, listType, sets, musicSet);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }

    @Override
    protected boolean readIntentExtras(Bundle savedInstanceState) {
        setId = getIntent().getIntExtra("setId", MusicSet.ALBUM);
        MusicSet musicSet = getIntent().getParcelableExtra("set");
        // The starting set is preselected only on a fresh start. When the activity is recreated
        // from saved state, it is not checked again.
        if (savedInstanceState == null && musicSet != null) {
            selected.add(musicSet);
        }
        return super.readIntentExtras(savedInstanceState);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        selectAllButton = ActivityEdit.setupSelectToolbar(this, toolbar);
        selectAllButton.setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SetAdapter();
        recyclerView.setAdapter(adapter);
        for (int id : new int[]{R.id.edit_play, R.id.edit_add_to_list, R.id.edit_enqueue, R.id.edit_more, R.id.edit_delete}) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Runs before the first load, so the title shows the preselected count (1, or 0 without a
        // starting set) while sets is still empty.
        updateSelection();
        startLoad();
    }

    @Override
    protected Object loadInBackground(Object operation) {
        return MusicLibrary.getInstance().getSets(setId);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadFinished(Object operation, Object result) {
        sets.clear();
        sets.addAll((List<MusicSet>) result);
        // After this, the count and the actions never include a set that the fresh list no longer
        // holds.
        selected.retainAll(sets);
        adapter.notifyDataSetChanged();
        updateSelection();
    }

    private void updateSelection() {
        int count = selected.size();
        // Select-all shows as on only when every listed set is checked, and stays off for an empty
        // list. For example, 5 sets with 5 checked turns it on; with 4 checked it is off.
        selectAllButton.setSelected(count > 0 && count == sets.size());
        toolbar.setTitle(getString(R.string.select_sets, count));
    }

    @Override
    public void onClick(View v) {
        // The button's own selected state, kept by updateSelection, picks the toggle. When all
        // sets are checked, it clears them; otherwise it checks all of them.
        if (v == selectAllButton) {
            selected.clear();
            if (!v.isSelected()) {
                selected.addAll(sets);
            }
            adapter.notifyDataSetChanged();
            updateSelection();
            return;
        }
        // Chosen sets are gathered in list order rather than HashSet order, so their songs follow
        // the order on screen.
        final List<MusicSet> chosen = new ArrayList<>();
        for (MusicSet set : sets) {
            if (selected.contains(set)) {
                chosen.add(set);
            }
        }
        if (chosen.isEmpty()) {
            ToastUtil.show(this, R.string.select_sets_empty);
        } else if (v.getId() == R.id.edit_more) {
            new MusicSetsSharePopup(this, chosen).show(v);
        } else if (v.getId() == R.id.edit_delete) {
            onDelete(chosen);
        } else {
            // The view id is captured before the background step. Songs are gathered on
            // AsyncRunner and passed back on the UI thread.
            final int id = v.getId();
            AsyncRunner.execute(() -> {
                final List<Music> musics = TimeFormat.collectMusics(chosen, true);
                runOnUiThread(() -> onSongsAction(id, musics));
            });
        }
    }

    /**
     * Play, add to playlist or enqueue the songs of the selected sets.
     */
    private void onSongsAction(int id, List<Music> musics) {
        // The gathering ran in the background, so the screen may have closed meanwhile; if so, the
        // action is dropped.
        if (isFinishing()) {
            return;
        }
        if (musics.isEmpty()) {
            ToastUtil.show(this, R.string.list_is_empty);
        } else if (id == R.id.edit_play) {
            // Plays the gathered songs, starting at the first one.
            MusicPlayer.getInstance().play(musics, 0);
        } else if (id == R.id.edit_add_to_list) {
            ActivityPlaylistSelect.start(this, musics, 0);
        } else if (id == R.id.edit_enqueue) {
            MusicPlayer.getInstance().enqueue(musics);
            ToastUtil.showText(this, getString(R.string.enqueue_msg_count, musics.size()));
        }
    }

    /**
     * The delete button is shown only where deleting whole sets is offered (playlists).
     */
    protected void onDelete(List<MusicSet> chosen) {
    }

    @Override
    public void reloadData() {
        super.reloadData();
        startLoad();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // A library change reloads the list, and onLoadFinished then trims the checks.
        if (event instanceof LibraryChangedEvent) {
            startLoad();
        }
    }

    /**
     * One row per entry of sets. Bulk changes to sets or selected call notifyDataSetChanged so
     * every box is redrawn.
     */
    private class SetAdapter extends RecyclerView.Adapter<SetHolder> {
        @Override
        public SetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.views_music_select_item, parent, false);
            ThemeManager.getInstance().applyTheme(view);
            return new SetHolder(view);
        }

        @Override
        public void onBindViewHolder(SetHolder holder, int position) {
            holder.bind(sets.get(position));
        }

        @Override
        public int getItemCount() {
            return sets.size();
        }
    }

    private class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView artView;
        private final TextView titleView;
        private final TextView detailView;
        private final View selectView;
        /**
         * The set bound last, so a click on a recycled row toggles the set that row currently
         * shows.
         */
        private MusicSet set;

        SetHolder(View itemView) {
            super(itemView);
            artView = itemView.findViewById(R.id.views_music_select_art);
            titleView = itemView.findViewById(R.id.views_music_select_title);
            detailView = itemView.findViewById(R.id.views_music_select_detail);
            selectView = itemView.findViewById(R.id.views_music_select_box);
            itemView.setOnClickListener(this);
        }

        void bind(MusicSet set) {
            this.set = set;
            ImageLoader.loadSetItemArt(artView, set, 0);
            titleView.setText(MusicSetHelper.getDisplayPath(set));
            detailView.setText(MusicSetHelper.getDisplayTitle(set));
            selectView.setSelected(selected.contains(set));
        }

        @Override
        public void onClick(View v) {
            // remove returns false when the set was not checked, in which case it is added, giving
            // a single toggle. Only this row's box is redrawn afterwards.
            if (!selected.remove(set)) {
                selected.add(set);
            }
            selectView.setSelected(selected.contains(set));
            updateSelection();
        }
    }
}
