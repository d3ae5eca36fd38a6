/*
 * A selection screen over the songs of one set. readIntentExtras takes the set, and takes the
 * preselected song only on a fresh start; without a set the screen ends. initViews builds the
 * toolbar with its select-all button, the adapter and the empty view, then starts a load, whose
 * result fills the adapter in onLoadFinished. Selection changes update the title and the
 * select-all state. Each bottom button runs onAction on a non-empty selection. Library changes and
 * refreshes reload the list.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import adapter.MusicListAdapter;
import adapter.SelectionListener;
import app.ui.EmptyViewHelper;
import data.MusicLibrary;
import event.LibraryChangedEvent;
import music.popup.MusicMorePopup;
import player.MusicPlayer;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * Multi-selection of the songs of a set (extra "set"), with select-all in the toolbar; the
 * selection is played, added to a playlist or the queue, or removed / deleted / shared from the
 * "more" popup. The song the selection started from (extra "music") comes preselected.
 */
public class ActivityEdit extends BaseActivity implements SelectionListener, View.OnClickListener {

    protected MusicSet musicSet;
    protected MusicListAdapter adapter;
    /**
     * Song to select after the first load. It is cleared once used so that later reloads do not
     * select it again.
     */
    private Music preselected;
    private Toolbar toolbar;
    private ImageView selectAllButton;
    private EmptyViewHelper emptyView;

    public static void open(Activity activity, MusicSet musicSet, Music music) {
        Intent intent = new Intent(activity, ActivityEdit.class);
        intent.putExtra("set", musicSet);
        intent.putExtra("music", music);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    protected boolean readIntentExtras(Bundle savedInstanceState) {
        musicSet = getIntent().getParcelableExtra("set");
        // Read only on a fresh start, so a recreated screen does not apply it a second time.
        if (savedInstanceState == null) {
            preselected = getIntent().getParcelableExtra("music");
        }
        return musicSet == null || super.readIntentExtras(savedInstanceState);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        selectAllButton = setupSelectToolbar(this, toolbar);
        selectAllButton.setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MusicListAdapter(recyclerView, getLayoutInflater(), musicSet, true);
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.music_empty));
        bindActions(view);
        // Sets the title and the select-all state for an empty selection before the list arrives.
        onSelectionChanged(0);
        // The result comes back through onLoadFinished below.
        startLoad();
    }

    /**
     * Gives a multi-select screen's toolbar its back arrow and a select-all button at the end, and
     * returns that button.
     */
    static ImageView setupSelectToolbar(BaseActivity activity, Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        // Inflated against the toolbar only to get layout params, without attaching it. addView
        // then attaches it with END gravity, so it sits at the toolbar's end edge.
        View selectAllLayout = activity.getLayoutInflater().inflate(R.layout.layout_select_all, toolbar, false);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAllLayout, params);
        return selectAllLayout.findViewById(R.id.main_info_selectall);
    }

    protected void bindActions(View view) {
        view.findViewById(R.id.edit_play).setOnClickListener(this);
        view.findViewById(R.id.edit_add_to_list).setOnClickListener(this);
        view.findViewById(R.id.edit_enqueue).setOnClickListener(this);
        view.findViewById(R.id.edit_more).setOnClickListener(this);
    }

    @Override
    protected Object loadInBackground(Object operation) {
        // Fetches the set's songs from the library. onLoadFinished receives them as its result.
        return MusicLibrary.getInstance().getMusicList(musicSet);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadFinished(Object operation, Object result) {
        adapter.setMusics((List<Music>) result);
        // Applied once, after the first list is in the adapter, because the song can only be
        // selected when it is present.
        if (preselected != null) {
            adapter.select(preselected);
            preselected = null;
        }
        // An empty set shows the "no music" view instead of a blank list.
        if (adapter.getItemCount() == 0) {
            emptyView.show();
        } else {
            emptyView.hide();
        }
        // The count is re-read after every reload because the list may have changed under the
        // selection.
        onSelectionChanged(adapter.getSelectedMusics().size());
    }

    @Override
    public void onSelectionChanged(int count) {
        // Ticked only when every row is selected, so 5 of 5 ticks it and 4 of 5 does not. An empty
        // list (count 0) never ticks it.
        selectAllButton.setSelected(count > 0 && count == adapter.getItemCount());
        // Singular text for exactly one song and plural otherwise, zero included.
        toolbar.setTitle(getString(count == 1 ? R.string.select_music : R.string.select_musics, count));
    }

    @Override
    public void onClick(View v) {
        if (v == selectAllButton) {
            if (adapter.getItemCount() > 0) {
                // Toggles: a ticked button clears the selection and an unticked one selects
                // everything. With no rows the tap does nothing.
                adapter.selectAll(!v.isSelected());
            }
            return;
        }
        // Every other button needs at least one selected song. An empty selection only shows a
        // toast.
        List<Music> musics = adapter.getSelectedMusics();
        if (musics.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        onAction(v, musics);
    }

    /**
     * Runs the bottom action the view stands for on the selected songs (never empty).
     */
    protected void onAction(View v, List<Music> musics) {
        int id = v.getId();
        if (id == R.id.edit_play) {
            // Plays the selection starting from its first song.
            MusicPlayer.getInstance().play(musics, 0);
        } else if (id == R.id.edit_add_to_list) {
            ActivityPlaylistSelect.start(this, musics, 0);
        } else if (id == R.id.edit_enqueue) {
            MusicPlayer.getInstance().enqueue(musics);
            ToastUtil.showText(this, getString(R.string.enqueue_msg_count, musics.size()));
        } else if (id == R.id.edit_more) {
            // The popup gets its own copy of the selection, together with the set.
            new MusicMorePopup(this, musicSet, new ArrayList<>(musics)).show(v);
        }
    }

    /**
     * Songs were removed, deleted or changed elsewhere: the list reloads, keeping the selection
     * of the songs still in it.
     */
    @Override
    public void refreshMusicList() {
        super.refreshMusicList();
        startLoad();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Any library change reloads the list.
        if (event instanceof LibraryChangedEvent) {
            startLoad();
        }
    }
}
