/*
 * A menu of actions for one music set, such as an album, artist, genre, folder or list.
 * createMenuItems chooses the entries by comparing the set's id with MusicSet constants and
 * checking whether the device is a tablet, and onMenuItemClick dispatches on each entry's title
 * resource. Track lists are read from MusicLibrary on an AsyncRunner thread and passed back to the
 * UI thread through TaskExecutor before playing, queuing or sharing. The set arrives as a
 * Parcelable under "set", and readArguments must fill musicSet before the header or the menu is
 * built, because both read it. bindHeader gives some set types a tag-editing shortcut and folders
 * on tablets a share shortcut.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.player.music.equalizer.musicplayer.R;

import args.DialogArgs;

import basedialog.ActionMenu;
import basedialog.BaseMenuDialog;

import shortcut.ConfigUtil;

import app.music.helper.MusicSetHelper;
import app.music.helper.ShareUtil;
import app.music.helper.ShortcutUtil;

import data.AsyncRunner;
import data.MusicLibrary;

import player.MusicPlayer;

import util.ResultCallback;
import util.TaskExecutor;
import util.ToastUtil;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;
import java.util.List;

public class MusicSetMenuDialog extends BaseMenuDialog {
    /**
     * Filled by readArguments. Every method below reads it without a null check.
     */
    private MusicSet musicSet;

    /**
     * A null set leaves the dialog with no arguments at all.
     */
    public static MusicSetMenuDialog newInstance(MusicSet musicSet) {
        MusicSetMenuDialog musicSetMenuDialog = new MusicSetMenuDialog();
        if (musicSet != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("set", musicSet);
            musicSetMenuDialog.setArguments(bundle);
        }
        return musicSetMenuDialog;
    }

    /**
     * The library is read on an AsyncRunner thread. The callback runs on the UI thread, and only
     * when the set has tracks.
     */
    private void loadTracks(final ResultCallback<ArrayList<Music>> resultCallback) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public final void run() {
                MusicSetMenuDialog.this.fetchTracks(resultCallback);
            }
        });
    }

    /**
     * The callback's boolean result is not used.
     */
    private static void deliverTracks(ResultCallback<ArrayList<Music>> resultCallback, ArrayList<Music> musics) {
        resultCallback.onResult(musics);
    }

    /**
     * This runs on the AsyncRunner thread started by loadTracks. An empty list shows list_is_empty
     * and never reaches the callback.
     */
    private void fetchTracks(final ResultCallback<ArrayList<Music>> resultCallback) {
        final ArrayList<Music> musics = MusicLibrary.getInstance().getMusics(this.musicSet);
        if (musics.isEmpty()) {
            ToastUtil.show(this.activity, R.string.list_is_empty);
        } else {
            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    MusicSetMenuDialog.deliverTracks(resultCallback, musics);
                }
            });
        }
    }

    private boolean shareTracks(ArrayList<Music> musics) {
        ShareUtil.share(this.activity, musics);
        return true;
    }

    /**
     * The menu is dismissed first. Cases that break go on to show the dialog through
     * getDialogManager; every other case handles itself and returns.
     */
    @Override
    protected void onMenuItemClick(ActionMenu.ActionMenuItem actionMenuItem) {
        // dialog is assigned only by the cases that break. Those reach the single show call at the
        // end; every other case returns first.
        BDialogFragment dialog;
        dismiss();
        switch (actionMenuItem.getTitleRes()) {
            // A set with a song count of zero gets a toast instead of the playlist picker.
            case R.string.add_to:
                if (this.musicSet.getSongCount() == 0) {
                    ToastUtil.show(this.activity, R.string.list_is_empty);
                    return;
                } else {
                    ActivityPlaylistSelect.start(this.activity, this.musicSet);
                    return;
                }
            // Both delete labels open the same delete dialog with TYPE_DELETE_SET, whichever list
            // added the entry.
            case R.string.delete:
            case R.string.list_delete:
                dialog = DeleteDialog.newInstance(DeleteDialog.TYPE_DELETE_SET, new DialogArgs().setMusicSet(this.musicSet));
                break;
            // Both calls run on an AsyncRunner thread. The library marks the set hidden, and the
            // player is given the folder's path. Nothing in the UI changes here.
            case R.string.dlg_hide_folder:
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicLibrary.getInstance().setHidden(MusicSetMenuDialog.this.musicSet, true);
                        MusicPlayer.getInstance().addHiddenFolder(MusicSetMenuDialog.this.musicSet.getPath());
                    }
                });
                return;
            // This is shown on the activity's fragment manager, not through getDialogManager, and
            // then returns.
            case R.string.dlg_manage_artwork:
                dialog = ArtworkDialog.newInstance(ArtworkRequest.of(this.musicSet));
                dialog.show(this.activity.getSupportFragmentManager(), null);
                return;
            case R.string.home_screen:
                ShortcutUtil.createShortcut(this.activity, this.musicSet);
                return;
            // Breaks so the rename dialog is shown through getDialogManager. The rename case
            // further down opens the same MODE_RENAME dialog on the activity's fragment manager
            // instead.
            case R.string.list_rename:
                dialog = PlaylistDialog.newInstance(this.musicSet, PlaylistDialog.MODE_RENAME);
                break;
            // Play, play next and enqueue all follow one pattern. The tracks are read off the UI
            // thread, an empty set shows a toast, and the player is called on the UI thread.
            case R.string.operation_enqueue:
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Music> musics = MusicLibrary.getInstance().getMusics(MusicSetMenuDialog.this.musicSet);
                        if (musics.isEmpty()) {
                            ToastUtil.show(MusicSetMenuDialog.this.activity, R.string.list_is_empty);
                        } else {
                            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MusicPlayer.getInstance().enqueue(musics);
                                }
                            });
                        }
                    }
                });
                return;
            case R.string.operation_play:
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Music> musics = MusicLibrary.getInstance().getMusics(MusicSetMenuDialog.this.musicSet);
                        if (musics.isEmpty()) {
                            ToastUtil.show(MusicSetMenuDialog.this.activity, R.string.list_is_empty);
                        } else {
                            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Playback starts at the first track of the set.
                                    MusicPlayer.getInstance().play(musics, 0);
                                }
                            });
                        }
                    }
                });
                return;
            case R.string.play_next_2:
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Music> musics = MusicLibrary.getInstance().getMusics(MusicSetMenuDialog.this.musicSet);
                        if (musics.isEmpty()) {
                            ToastUtil.show(MusicSetMenuDialog.this.activity, R.string.list_is_empty);
                        } else {
                            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MusicPlayer.getInstance().playNext(musics);
                                }
                            });
                        }
                    }
                });
                return;
            case R.string.rename:
                dialog = PlaylistDialog.newInstance(this.musicSet, PlaylistDialog.MODE_RENAME);
                dialog.show(this.activity.getSupportFragmentManager(), null);
                return;
            // Sharing goes through loadTracks, so an empty set only shows a toast.
            case R.string.share:
                loadTracks(new ResultCallback<ArrayList<Music>>() {
                    @Override
                    public boolean onResult(ArrayList<Music> musics) {
                        return MusicSetMenuDialog.this.shareTracks(musics);
                    }
                });
                return;
            // Unknown titles do nothing except close the menu.
            default:
                return;
        }
        // Only the delete and list_rename cases reach this line.
        dialog.show(getDialogManager(), null);
    }

    @Override
    public void readArguments(Bundle bundle) {
        // The key must match the one newInstance writes.
        this.musicSet = bundle.getParcelable("set");
    }

    @Override
    protected void bindHeader(View header, TextView title, ImageView action) {
        title.setText(MusicSetHelper.getDisplayPath(this.musicSet));
        // The share shortcut is bound only for a folder on a tablet. Otherwise, artist, album and
        // genre sets get the tag editor on both the action and the title, and other types leave
        // the action untouched. For example, an album on a phone gets edit tags, and a folder on a
        // phone gets no action.
        if (this.musicSet.getId() != MusicSet.FOLDER || !ConfigUtil.isTablet(this.activity)) {
            if (this.musicSet.getId() == MusicSet.ARTIST || this.musicSet.getId() == MusicSet.ALBUM || this.musicSet.getId() == MusicSet.GENRE) {
                action.setImageResource(R.drawable.ic_menu_edit_tags);
                action.setVisibility(View.VISIBLE);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MusicSetMenuDialog.this.dismiss();
                        ActivityEditTags.start(MusicSetMenuDialog.this.activity, MusicSetMenuDialog.this.musicSet);
                    }
                });
                // Tapping the title does the same thing as tapping the action icon.
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MusicSetMenuDialog.this.dismiss();
                        ActivityEditTags.start(MusicSetMenuDialog.this.activity, MusicSetMenuDialog.this.musicSet);
                    }
                });
                return;
            }
            return;
        }
        // This is reached only for a folder on a tablet.
        action.setImageResource(R.drawable.ic_menu_share_2);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicSetMenuDialog.this.dismiss();
                // The menu is dismissed before loading, so the loaded tracks are shared through
                // the activity after the dialog has closed.
                MusicSetMenuDialog.this.loadTracks(new ResultCallback<ArrayList<Music>>() {
                    @Override
                    public boolean onResult(ArrayList<Music> musics) {
                        return share(musics);
                    }

                    private boolean share(ArrayList<Music> musics) {
                        ShareUtil.share(MusicSetMenuDialog.this.activity, musics);
                        return true;
                    }
                });
            }
        });
        // Tapping the title shares the folder, just as the action icon does.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicSetMenuDialog.this.dismiss();
                MusicSetMenuDialog.this.loadTracks(new ResultCallback<ArrayList<Music>>() {
                    @Override
                    public boolean onResult(ArrayList<Music> musics) {
                        return share(musics);
                    }

                    private boolean share(ArrayList<Music> musics) {
                        ShareUtil.share(MusicSetMenuDialog.this.activity, musics);
                        return true;
                    }
                });
            }
        });
    }

    @Override
    protected List<ActionMenu.ActionMenuItem> createMenuItems() {
        // Play, play next and enqueue are always listed first. The other entries follow in the
        // order of the checks below, and nothing is sorted.
        List<ActionMenu.ActionMenuItem> items = new ArrayList<>();
        items.add(ActionMenu.ActionMenuItem.create(R.string.operation_play, R.drawable.ic_menu_play));
        items.add(ActionMenu.ActionMenuItem.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        items.add(ActionMenu.ActionMenuItem.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        // Any id above MusicSet.FAVORITE gets a rename entry, and later a list_delete entry as
        // well.
        if (this.musicSet.getId() > MusicSet.FAVORITE) {
            items.add(ActionMenu.ActionMenuItem.create(R.string.list_rename, R.drawable.ic_menu_rename));
        }
        // Only the listed built-in types get add_to from this check. The block below can also add
        // add_to for ids above FAVORITE on a non-tablet.
        if (this.musicSet.getId() == MusicSet.ALBUM || this.musicSet.getId() == MusicSet.FOLDER || this.musicSet.getId() == MusicSet.ARTIST || this.musicSet.getId() == MusicSet.GENRE || this.musicSet.getId() == MusicSet.FAVORITE || this.musicSet.getId() == MusicSet.RECENT_ADD || this.musicSet.getId() == MusicSet.RECENT_PLAY || this.musicSet.getId() == MusicSet.MOST_PLAYED) {
            items.add(ActionMenu.ActionMenuItem.create(R.string.add_to, R.drawable.ic_menu_add));
        }
        // Artwork can be managed for library groupings and for any id above FAVORITE.
        if (this.musicSet.getId() == MusicSet.ALBUM || this.musicSet.getId() == MusicSet.FOLDER || this.musicSet.getId() == MusicSet.ARTIST || this.musicSet.getId() == MusicSet.GENRE || this.musicSet.getId() > MusicSet.FAVORITE) {
            items.add(ActionMenu.ActionMenuItem.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        }
        // On a tablet, this block always adds home_screen. On other devices, a folder gets share,
        // an album, artist or genre gets rename, and an id above FAVORITE gets add_to.
        if (this.musicSet.getId() == MusicSet.ALBUM || this.musicSet.getId() == MusicSet.RECENT_ADD || this.musicSet.getId() == MusicSet.RECENT_PLAY || this.musicSet.getId() == MusicSet.MOST_PLAYED || this.musicSet.getId() == MusicSet.FOLDER || this.musicSet.getId() == MusicSet.ARTIST || this.musicSet.getId() == MusicSet.GENRE || this.musicSet.getId() >= MusicSet.FAVORITE) {
            if (ConfigUtil.isTablet(this.activity)) {
                if (ConfigUtil.isTablet(this.activity)) {
                    items.add(ActionMenu.ActionMenuItem.create(R.string.home_screen, R.drawable.ic_menu_home));
                } else if (this.musicSet.getId() == MusicSet.FOLDER) {
                    items.add(ActionMenu.ActionMenuItem.create(R.string.share, R.drawable.ic_menu_share));
                } else if (this.musicSet.getId() == MusicSet.ALBUM || this.musicSet.getId() == MusicSet.ARTIST || this.musicSet.getId() == MusicSet.GENRE) {
                    items.add(ActionMenu.ActionMenuItem.create(R.string.rename, R.drawable.ic_menu_rename));
                } else if (this.musicSet.getId() > MusicSet.FAVORITE) {
                    items.add(ActionMenu.ActionMenuItem.create(R.string.add_to, R.drawable.ic_menu_add));
                }
            } else if (this.musicSet.getId() == MusicSet.FOLDER) {
                items.add(ActionMenu.ActionMenuItem.create(R.string.share, R.drawable.ic_menu_share));
            } else if (this.musicSet.getId() == MusicSet.ALBUM || this.musicSet.getId() == MusicSet.ARTIST || this.musicSet.getId() == MusicSet.GENRE) {
                items.add(ActionMenu.ActionMenuItem.create(R.string.rename, R.drawable.ic_menu_rename));
            } else if (this.musicSet.getId() > MusicSet.FAVORITE) {
                items.add(ActionMenu.ActionMenuItem.create(R.string.add_to, R.drawable.ic_menu_add));
            }
        }
        // Only folders can be hidden.
        if (this.musicSet.getId() == MusicSet.FOLDER) {
            items.add(ActionMenu.ActionMenuItem.create(R.string.dlg_hide_folder, R.drawable.ic_menu_hide_folder));
        }
        // Share is offered for the listed types and for any positive id.
        if (this.musicSet.getId() == MusicSet.ALBUM || this.musicSet.getId() == MusicSet.ARTIST || this.musicSet.getId() == MusicSet.GENRE || this.musicSet.getId() == MusicSet.RECENT_ADD || this.musicSet.getId() == MusicSet.RECENT_PLAY || this.musicSet.getId() == MusicSet.MOST_PLAYED || this.musicSet.getId() > 0) {
            items.add(ActionMenu.ActionMenuItem.create(R.string.share, R.drawable.ic_menu_share));
        }
        if (this.musicSet.getId() > MusicSet.FAVORITE) {
            items.add(ActionMenu.ActionMenuItem.create(R.string.list_delete, R.drawable.ic_menu_delete));
        }
        // Library groupings get the plain delete label, which routes to the same delete dialog as
        // list_delete.
        if (this.musicSet.getId() == MusicSet.ALBUM || this.musicSet.getId() == MusicSet.FOLDER || this.musicSet.getId() == MusicSet.ARTIST || this.musicSet.getId() == MusicSet.GENRE) {
            items.add(ActionMenu.ActionMenuItem.create(R.string.delete, R.drawable.ic_menu_delete));
        }
        return items;
    }
}
