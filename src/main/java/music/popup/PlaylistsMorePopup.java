/*
 * Overflow menu for the playlists screen. Entries that touch the music library (select, delete
 * empty lists and back up) build a Runnable that the single AsyncRunner.run call at the end of
 * onItemClick executes. Entries that only open a dialog, a sub-popup or an activity return early,
 * so that call is skipped.
 */
package music.popup;

import player.MusicPlayer;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import util.TaskExecutor;
import util.ToastUtil;

import app.dialog.PlaylistDialog;
import dialog.PlaylistRecoveryDialog;

import backup.BackupHelper;

import data.AsyncRunner;
import data.MusicLibrary;

import popupbase.MenuItem;
import popupbase.MenuPopup;

public class PlaylistsMorePopup extends MenuPopup<BaseActivity> {

    public PlaylistsMorePopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemClick(MenuItem menuItem) {
        dismissMenu();
        // Set by every case that breaks out of the switch; all other cases return, so runnable is
        // always assigned when it reaches AsyncRunner.run.
        Runnable runnable;
        switch (menuItem.getTitleRes()) {
            case R.string.select:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Loads the sets inside the runner and opens the playlist editor with them
                        // on the main thread.
                        final ArrayList<MusicSet> musicSets = MusicLibrary.getInstance().getMusicSets(false);
                        TaskExecutor.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                ActivityPlaylistEdit.open(activity, musicSets);
                            }
                        });


                    }
                };
                break;
            case R.string.new_list:
                PlaylistDialog.newInstance(PlaylistDialog.MODE_CREATE).show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.list_delete_empty:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        boolean deleteSuccess = false;
                        for (MusicSet musicSet : MusicLibrary.getInstance().getMusicSets(false)) {
                            // Only sets with ids above FAVORITE and no songs are removed, so the
                            // favourites list is never deleted, even when empty.
                            if (musicSet.getId() > MusicSet.FAVORITE && musicSet.getMusicCount() == 0) {
                                MusicLibrary.getInstance().deleteMusicSet(musicSet);
                                deleteSuccess = true;
                            }
                        }
                        // One success toast covers any number of deletions, and the player
                        // refreshes its sets only when at least one list was removed.
                        if (deleteSuccess) {
                            ToastUtil.showResId(activity, R.string.delete_success);
                            MusicPlayer.getInstance().refreshMusicSets();
                        } else {
                            ToastUtil.showResId(activity, R.string.list_delete_empty_failed);
                        }
                    }
                };
                break;
            case R.string.list_backup:
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // A backup already in progress counts as a failure: backupLists runs only
                        // when BackupHelper is not busy, and the toast reports either outcome.
                        boolean success = !BackupHelper.isBusy() && BackupHelper.backupLists(activity.getApplicationContext());
                        ToastUtil.showResId(activity, success ? R.string.list_backup_succeed : R.string.list_backup_failed);
                    }
                };
                break;
            case R.string.list_recovery:
                PlaylistRecoveryDialog.newInstance().show(activity.getSupportFragmentManager(), null);
                return;
            case R.string.sort_by:
                new PlaylistSortPopup(activity).show(anchorView);
                return;
            case R.string.equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                return;
            default:
                // Unknown items do nothing beyond closing the menu.
                return;
        }
        AsyncRunner.run(runnable);
    }

    @Override
    protected List<MenuItem> createItems() {
        List<MenuItem> itemList = new ArrayList<>();
        itemList.add(MenuItem.of(R.string.select));
        // Sort is the only submenu entry; clicking it opens PlaylistSortPopup at this menu's
        // anchor.
        itemList.add(MenuItem.ofSubmenu(R.string.sort_by));
        itemList.add(MenuItem.of(R.string.new_list));
        itemList.add(MenuItem.of(R.string.list_backup));
        itemList.add(MenuItem.of(R.string.list_recovery));
        itemList.add(MenuItem.of(R.string.list_delete_empty));
        itemList.add(MenuItem.of(R.string.equalizer));
        return itemList;
    }
}
