/*
 * Action menu for one music set. createItems builds the entry list by comparing the set's id with
 * the MusicSet constants. onItemClick routes the chosen title resource to an editor, a picker, a
 * dialog, a sub-popup or a player call. Play actions first load the set's songs from MusicLibrary
 * through AsyncRunner, then post them to MusicPlayer on the main thread through TaskExecutor.
 */
package music.popup;

import player.MusicPlayer;

import android.text.TextUtils;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import app.util.AccessChecker;
import util.TaskExecutor;
import util.ToastUtil;

import app.dialog.ArtworkDialog;
import app.dialog.DeleteDialog;
import app.dialog.PlaylistDialog;

import app.music.helper.ShareUtil;
import app.music.helper.ShortcutUtil;

import shortcut.ConfigUtil;

import args.DialogArgs;

import popupbase.MenuItem;
import popupbase.MenuPopup;

import data.AsyncRunner;
import data.MusicLibrary;

public class MusicSetActionPopup extends MenuPopup<BaseActivity> {
    private MusicSet musicSet;

    public MusicSetActionPopup(BaseActivity activity, MusicSet musicSet) {
        super(activity, false);
        this.musicSet = musicSet;
        init();
    }

    @Override
    protected void onItemClick(MenuItem menuItem) {
        // Every click closes this menu first, even when the action then stops at a toast.
        dismissMenu();
        switch (menuItem.getTitleRes()) {
            case R.string.select:
                // Selecting needs a set holding at least one song; a null or empty set only shows
                // a toast.
                if (musicSet == null || musicSet.getMusicCount() == 0) {
                    ToastUtil.showResId(activity, R.string.list_is_empty);
                    return;
                }
                ActivityEdit.open(activity, musicSet, null);
                break;
            case R.string.add_songs:
                ActivityMusicSelect.open(activity, musicSet);
                break;
            case R.string.clear:
                if (musicSet.getMusicCount() == 0) {
                    ToastUtil.showResId(activity, R.string.list_is_empty);
                    return;
                }
                // dialog type 4: clear the set
                DeleteDialog.newInstance(DeleteDialog.TYPE_CLEAR_SET, new DialogArgs().setMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.add_to_list:
                if (musicSet.getMusicCount() == 0) {
                    ToastUtil.showResId(activity, R.string.list_is_empty);
                    return;
                }
                // Empty sets stop at a toast; with songs, the playlist picker opens only when
                // AccessChecker grants access, otherwise nothing more happens.
                if (AccessChecker.hasAccess()) {
                    ActivityPlaylistSelect.openForMusicSet(activity, musicSet);
                }
                break;
            case R.string.sort_by:
                // The sort sub-popup is shown at this menu's anchor view.
                new MusicSetSortPopup(activity, musicSet).show(anchorView);
                break;
            case R.string.rename:
                PlaylistDialog.newInstance(musicSet, PlaylistDialog.MODE_RENAME).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.add_to_home_screen:
                ShortcutUtil.createShortcut(activity, musicSet);
                break;
            case R.string.equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.string.shuffle_all:
                // Songs are loaded inside the Runnable given to AsyncRunner, and only the player
                // call is posted back to the main thread.
                Runnable shuffle = new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Music> musics = MusicLibrary.getInstance().getMusics(musicSet);
                        TaskExecutor.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                MusicPlayer.getInstance().shufflePlay(musicSet, musics);
                            }
                        });
                    }
                };
                AsyncRunner.run(shuffle);
                break;
            case R.string.add_to_queue:
                Runnable enqueue = new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Music> musics = MusicLibrary.getInstance().getMusics(musicSet);
                        TaskExecutor.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // The empty check uses the set's stored count, not the size of the
                                // list just loaded; a set reporting 0 songs shows a toast and
                                // queues nothing.
                                if (musicSet.getMusicCount() == 0) {
                                    ToastUtil.showResId(activity, R.string.list_is_empty);
                                    return;
                                }
                                // The toast reports the loaded list's size, e.g. 5 songs formats
                                // the enqueue message with 5, before they are queued.
                                ToastUtil.showText(activity, activity.getString(R.string.enqueue_msg_count, musics.size()));
                                MusicPlayer.getInstance().enqueue(musics);
                            }
                        });
                    }
                };
                AsyncRunner.run(enqueue);
                break;
            case R.string.play_next:
                Runnable playNext = new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Music> musics = MusicLibrary.getInstance().getMusics(musicSet);
                        TaskExecutor.getInstance().runOnMain(new Runnable() {

                            @Override
                            public void run() {
                                // Unlike add to queue, play next has no empty check and passes
                                // whatever list was loaded.
                                MusicPlayer.getInstance().playNext(musics);
                            }
                        });
                    }
                };
                AsyncRunner.run(playNext);
                break;
            case R.string.dlg_manage_artwork:
                ArtworkDialog.newInstance(ArtworkRequest.of(musicSet)).show(activity.getSupportFragmentManager(), null);
                break;

        }
    }

    @Override
    protected List<MenuItem> createItems() {
        List<MenuItem> itemList = new ArrayList<>();
        itemList.add(MenuItem.of(R.string.select));
        itemList.add(MenuItem.of(R.string.shuffle_all));
        // The all-songs set gets none of play next, add to queue, add to playlist or the home
        // screen shortcut.
        boolean supportMusics = musicSet.getId() != MusicSet.ALL_SONGS;
        if (supportMusics) {
            itemList.add(MenuItem.of(R.string.play_next));
        }
        // Set ids at or above FAVORITE get add-songs, while only ids strictly above it get rename
        // below, so favourites can take songs but cannot be renamed.
        if (musicSet.getId() >= MusicSet.FAVORITE) {
            itemList.add(MenuItem.of(R.string.add_songs));
        }
        // Sorting is offered for every set except recent play, most played, and the folder, album,
        // artist and genre ones.
        if (musicSet.getId() != MusicSet.RECENT_PLAY && musicSet.getId() != MusicSet.MOST_PLAYED && musicSet.getId() != MusicSet.FOLDER && musicSet.getId() != MusicSet.ALBUM && musicSet.getId() != MusicSet.ARTIST && musicSet.getId() != MusicSet.GENRE) {
            itemList.add(MenuItem.ofSubmenu(R.string.sort_by));
        }
        // Album, artist and genre sets and ids above FAVORITE can be renamed; folder sets cannot.
        if (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE || musicSet.getId() > MusicSet.FAVORITE) {
            itemList.add(MenuItem.of(R.string.rename));
        }
        // Artwork can be managed only for album, artist, genre and folder sets.
        if (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE || musicSet.getId() == MusicSet.FOLDER) {
            itemList.add(MenuItem.of(R.string.dlg_manage_artwork));
        }
        if (musicSet.getId() != MusicSet.ALL_SONGS) {
            itemList.add(MenuItem.of(R.string.add_to_queue));
        }
        if (musicSet.getId() != MusicSet.ALL_SONGS) {
            itemList.add(MenuItem.of(R.string.add_to_list));
        }
        // The shortcut entry also needs ConfigUtil to report shortcut support for this activity.
        if (supportMusics && ConfigUtil.supportsShortcut(activity)) {
            itemList.add(MenuItem.of(R.string.add_to_home_screen));
        }

        // The clear entry appears only when ShareUtil returns a non-empty description for this
        // set, and that text becomes the item's description.
        String clearDesc = ShareUtil.getClearDesc(activity, musicSet);
        if (!TextUtils.isEmpty(clearDesc)) {
            itemList.add(MenuItem.of(R.string.clear).withDescription(clearDesc));
        }
        // The equalizer entry always comes last.
        itemList.add(MenuItem.of(R.string.equalizer));
        return itemList;
    }
}
