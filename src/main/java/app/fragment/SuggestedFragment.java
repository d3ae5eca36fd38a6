/*
 * Builds the suggestions screen from up to four song lists: recently played, most played,
 * favorites and recently added, in that order, each shown only if it has songs. When all four are
 * empty, a featured set filled from ShuffleQueue is used instead. onViewCreated starts the first
 * load, and onUpdate passes the items to SuggestedAdapter and switches the empty view, which
 * offers a library rescan. Every playback change after the first reloads the list 500 ms later
 * through a TaskScheduler task under the tag "FragmentSuggestedTask", which onDestroyView cancels.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import app.adapter.SuggestedAdapter;

import base.BaseFragment;

import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.lb.library.AndroidUtil;

import data.MusicLibrary;

import app.music.helper.MusicSetHelper;
import app.music.helper.ShuffleQueue;

import java.util.ArrayList;
import java.util.List;

import scheduler.TaskScheduler;

import theme.Theme;

import ui.EmptyStateView;

public class SuggestedFragment extends BaseFragment {

    private EmptyStateView emptyView;
    private SuggestedAdapter adapter;

    /**
     * Makes onMusicChanged skip its first call after onViewCreated, which has already started a
     * load.
     */
    private boolean firstLoad = true;

    public static SuggestedFragment newInstance() {
        return new SuggestedFragment();
    }

    private void scanMusic(View view) {
        AndroidUtil.start(activity, ScanMusicActivity.class);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) adapter.notifyThemeChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_suggested;
    }

    @Override
    protected Object loadData(Object params) {
        List<SuggestedAdapter.SuggestedItem> list = new ArrayList<>();
        MusicSet recentSet = MusicSetHelper.createRecentPlaySet(activity);
        // Each set gets its display name from the string resources before it is queried.
        recentSet.setName(activity.getResources().getString(R.string.recently_played));
        List<Music> musics = MusicLibrary.getInstance().getMusicList(recentSet);
        if (!musics.isEmpty()) {
            list.add(new SuggestedAdapter.SuggestedItem(recentSet, musics));
        }
        MusicSet mostPlaySet = MusicSetHelper.createMostPlaySet(activity);
        mostPlaySet.setName(activity.getResources().getString(R.string.mostly_played));
        musics = MusicLibrary.getInstance().getMusicList(mostPlaySet);
        if (!musics.isEmpty()) {
            list.add(new SuggestedAdapter.SuggestedItem(mostPlaySet, musics));
        }
        MusicSet favoriteSet = MusicSetHelper.createFavoriteSet(activity);
        favoriteSet.setName(activity.getResources().getString(R.string.my_favorite2));
        musics = MusicLibrary.getInstance().getMusicList(favoriteSet);
        if (!musics.isEmpty()) {
            list.add(new SuggestedAdapter.SuggestedItem(favoriteSet, musics));
        }
        MusicSet recentAddedSet = MusicSetHelper.createRecentAddSet(activity);
        recentAddedSet.setName(activity.getResources().getString(R.string.recently_added));
        musics = MusicLibrary.getInstance().getMusicList(recentAddedSet);
        if (!musics.isEmpty()) {
            list.add(new SuggestedAdapter.SuggestedItem(recentAddedSet, musics));
        }
        // The featured set is used only when all four lists are empty, and its name is not set
        // here.
        if (list.isEmpty()) {
            MusicSet featuredSet = MusicSetHelper.createFeaturedSet(activity);
            musics = ShuffleQueue.getInstance().refreshQueue();
            if (!musics.isEmpty()) {
                list.add(new SuggestedAdapter.SuggestedItem(featuredSet, musics));
            }
        }
        return list;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        adapter = new SuggestedAdapter(activity);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyStateView(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyView.setLoading(true);
        emptyView.setIconVisible(true);
        emptyView.setButtonText(activity.getString(R.string.rescan_library));
        emptyView.setButtonVisible(true);
        emptyView.setButtonListener(this::scanMusic);
        firstLoad = true;
        refreshMusicList();
    }

    @Override
    protected void onUpdate(Object params, Object result) {
        // The adapter is null until onViewCreated has run.
        if (adapter != null) {
            emptyView.setLoading(false);
            //noinspection unchecked
            List<SuggestedAdapter.SuggestedItem> list = (List<SuggestedAdapter.SuggestedItem>) result;
            adapter.setItems(list);
            if (adapter.getItemCount() == 0) {
                emptyView.showEmpty();
            } else {
                emptyView.hideEmpty();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending delayed reload so it does not run after the view is gone.
        TaskScheduler.cancel("FragmentSuggestedTask");
        super.onDestroyView();
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        if (firstLoad) {
            firstLoad = false;
        } else {
            // The delayed reload is posted under the same tag that onDestroyView cancels.
            TaskScheduler.postDelayed("FragmentSuggestedTask", new Runnable() {
                @Override
                public void run() {
                    startLoading();
                }
            }, 500);
        }
    }

    @Override
    public void refreshMusicList() {
        startLoading();
    }

}
