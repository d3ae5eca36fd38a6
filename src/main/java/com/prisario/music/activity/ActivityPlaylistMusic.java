/*
 * Lists the songs of one MusicSet passed in the start intent, with a toolbar menu shaped by the
 * set's id and the bottom playback control. readIntentExtras supplies the set and the app-wall
 * flag, and initViews configures the menu, adds the fragments and calls reloadData. reloadData
 * refreshes the set's song count on AsyncRunner. Menu clicks read that count to guard clear and
 * batch edit, and they clear sets on a background thread before refreshing the player on the main
 * thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import app.fragment.MainControlFragment;
import app.fragment.MusicListFragment;
import com.prisario.music.entity.MusicSet;
import player.MusicPlayer;
import com.lb.library.AndroidUtil;
import com.lb.library.FileUtil;
import com.lb.library.MainThreadHandler;
import util.StatusBarUtil;
import util.ToastUtil;
import com.lb.library.dialog.DialogManager;
import com.lb.library.progress.ProgressDialogUtil;

import data.AsyncRunner;
import data.MusicLibrary;
import lib.modules.music.logic.menu.MusicSetMenuHelper;

public class ActivityPlaylistMusic extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * The extra keys must match those read in readIntentExtras; a MusicSet can be sent this way
     * because putExtra takes it as a Parcelable.
     */
    public static void start(Context context, MusicSet musicSet, boolean showAppwall) {
        Intent intent = new Intent(context, ActivityPlaylistMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        intent.putExtra("KEY_SHOW_APPWALL", showAppwall);
        context.startActivity(intent);
    }

    private MusicSet musicSet;
    private boolean showAppwall;
    private Toolbar toolbar;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        // For folders the name is passed through FileUtil.getFileName, so only that part appears as
        // the title.
        toolbar.setTitle(musicSet.getId() == MusicSet.FOLDER ? FileUtil.getFileName(musicSet.getName()) : musicSet.getName());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A zero inset puts the title right next to the back icon.
        toolbar.setContentInsetStartWithNavigation(0);
        // The menu must be inflated before findItem below can toggle its items.
        toolbar.inflateMenu(R.menu.menu_activity_playlist_music);
        // Recently and most played hide sort. Folders hide sort, equalizer and batch edit. Positive
        // ids reveal add songs.
        if (musicSet.getId() == MusicSet.RECENT_PLAY || musicSet.getId() == MusicSet.MOST_PLAYED) {
            toolbar.getMenu().findItem(R.id.menu_sort).setVisible(false);
        } else if (musicSet.getId() == MusicSet.FOLDER) {
            toolbar.getMenu().findItem(R.id.menu_sort).setVisible(false);
            toolbar.getMenu().findItem(R.id.menu_equalizer).setVisible(false);
            toolbar.getMenu().findItem(R.id.menu_batch_edit).setVisible(false);
        } else if (musicSet.getId() > 0) {
            toolbar.getMenu().findItem(R.id.menu_add_songs).setVisible(true);
        }
        // Clear is only offered for favourites, recently and most played, each with its own title, and is hidden for
        // every other set.
        if (musicSet.getId() == MusicSet.FAVORITE) {
            toolbar.getMenu().findItem(R.id.menu_clear).setTitle(R.string.clear_favorite);
        } else if (musicSet.getId() == MusicSet.RECENT_PLAY) {
            toolbar.getMenu().findItem(R.id.menu_clear).setTitle(R.string.clear_recent_play);
        } else if (musicSet.getId() == MusicSet.MOST_PLAYED) {
            toolbar.getMenu().findItem(R.id.menu_clear).setTitle(R.string.clear_most_play);
        } else {
            toolbar.getMenu().findItem(R.id.menu_clear).setVisible(false);
        }

        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(showAppwall);
        // Runs after the id-based visibility changes, so its changes apply on top of them.
        MusicSetMenuHelper.prepareMenu(toolbar.getMenu(), musicSet);
        toolbar.setOnMenuItemClickListener(this);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, MusicListFragment.newInstance(musicSet), MusicListFragment.class.getSimpleName())
                    .replace(R.id.main_bottom_control_container, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName()).commit();
        }
        // Runs on every initViews, recreation included, so the song count is refreshed each time.
        reloadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_music;
    }

    @Override
    protected boolean readIntentExtras(Bundle savedInstanceState) {
        if (getIntent() != null) {
            musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
            showAppwall = getIntent().getBooleanExtra("KEY_SHOW_APPWALL", false);
        }
        // A missing set returns true without consulting the base class; otherwise the base class's
        // result is returned.
        return musicSet == null || super.readIntentExtras(savedInstanceState);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_songs:
                ActivityMusicSelect.start(this, musicSet);
                break;
            case R.id.menu_clear:
                // This count is the one written by reloadData on the database executor.
                if (musicSet.getMusicCount() == 0) {
                    ToastUtil.show(this, R.string.list_is_empty);
                    break;
                }
                // The dialog is shown on the main thread, the clear runs on AsyncRunner, and
                // DialogManager.dismiss is posted back to the main thread.
                ProgressDialogUtil.show(this, getString(R.string.common_waiting));

                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicLibrary.getInstance().clearMusicSet(musicSet);

                        MainThreadHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                DialogManager.dismiss();
                                // The player reloads its songs (favourite flags included) and
                                // reports a list change.
                                MusicPlayer.getInstance().refreshMusicList();
                            }
                        });
                    }
                });
                break;
            case R.id.menu_equalizer:
                AndroidUtil.start(this, ActivityEqualizer.class);
                break;
            case R.id.menu_batch_edit:
                // The same count guard as for clear, so batch edit never opens for an empty set.
                if (musicSet.getMusicCount() == 0) {
                    ToastUtil.show(this, R.string.no_music_enqueue);
                    break;
                }
                Intent intent = new Intent(this, ActivityEdit.class);
                // ActivityEdit receives the set under the key "set", not under KEY_MUSIC_SET.
                intent.putExtra("set", musicSet);
                startActivity(intent);
                break;
            case R.id.menu_search:
                ActivitySearch.start(this);
                break;
            default:
                // Items not handled above, including those set up by prepareMenu, are passed to
                // MusicSetMenuHelper.
                MusicSetMenuHelper.handleMenuItem(toolbar.getMenu(), item.getItemId(), musicSet);
                break;
        }

        // Every click is reported as handled, including items the helper does not act on.
        return true;
    }

    @Override
    public void reloadData() {
        // Until this background task finishes, getMusicCount returns whatever count the parcelled
        // set carried.
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                MusicLibrary.getInstance().updateSetCount(musicSet);
            }
        });
    }

}
