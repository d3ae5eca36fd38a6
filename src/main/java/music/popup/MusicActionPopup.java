/*
 * Context menu for a single song. createItems decides which actions apply to the song. onItemClick
 * closes the window and routes the chosen title resource to the queue, the playlist picker,
 * sharing, details, delete or ringtone, each acting on the song passed to the constructor.
 */
package music.popup;

import player.MusicPlayer;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.dialog.DeleteDialog;
import app.dialog.MusicDetailDialog;

import args.DialogArgs;

import app.music.helper.ShareUtil;

import popupbase.MenuItem;
import popupbase.SimpleMenuPopup;

public class MusicActionPopup extends SimpleMenuPopup<BaseActivity> {
    private Music music;

    public MusicActionPopup(BaseActivity activity, Music music) {
        super(activity, false);
        this.music = music;
        init();
    }

    @Override
    protected void onItemClick(MenuItem menuItem) {
        window.dismiss();
        // Items are told apart by their title string resource, so each id here must match one
        // added in createItems; an unmatched id only closes the window.
        int id = menuItem.getTitleRes();
        if (id == R.string.remove_from_queue) {
            MusicPlayer.getInstance().removeFromQueue(music);
        } else if (id == R.string.add_to_list) {
            ActivityPlaylistSelect.openForMusic(activity, music);
        } else if (id == R.string.dlg_share_music) {
            ShareUtil.shareMusic(activity, music);
        } else if (id == R.string.details) {
            MusicDetailDialog.newInstance(music, activity.getString(R.string.details)).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.delete) {
            // dialog type 1: delete the music
            DeleteDialog.newInstance(DeleteDialog.TYPE_DELETE_MUSICS, new DialogArgs().setMusic(music)).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.dlg_ringtone) {
            // dialog type 6: set as ringtone
            DeleteDialog.newInstance(DeleteDialog.TYPE_RINGTONE, new DialogArgs().setMusic(music)).show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected List<MenuItem> createItems() {
        // A song counts as in the library only with a positive id and the local type; for example,
        // id 0, or id 12 with a non-local type, hides the add-to-playlist entry.
        boolean notLibrarySong = music.getId() <= 0 || music.getType() != Music.TYPE_LOCAL;
        List<MenuItem> itemList = new ArrayList<>();
        if (!notLibrarySong) {
            itemList.add(MenuItem.of(R.string.add_to_list));
        }
        itemList.add(MenuItem.of(R.string.remove_from_queue));
        itemList.add(MenuItem.of(R.string.dlg_share_music));
        // The ringtone entry needs only a positive id, so a non-local song with id 12 still gets
        // it.
        if (music.getId() > 0) {
            itemList.add(MenuItem.of(R.string.dlg_ringtone));
        }
        itemList.add(MenuItem.of(R.string.delete));
        itemList.add(MenuItem.of(R.string.details));
        return itemList;
    }
}
