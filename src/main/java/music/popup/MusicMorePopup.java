/*
 * Overflow menu for songs selected inside one music set. Its first entry is either
 * remove-from-list or delete, chosen from the set's id, followed by share, and each action applies
 * to the whole song list. The popup is pinned to the top corner that matches the layout direction
 * and is lifted above the anchor by a fixed offset.
 */
package music.popup;

import android.view.Gravity;
import android.view.View;

import audio.player.music.equalizer.musicplayer.R;

import app.dialog.DeleteDialog;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtil;
import util.ResourceUtil;

import popupbase.MenuItem;
import popupbase.MenuPopup;

import args.DialogArgs;

import app.music.helper.ShareUtil;

public class MusicMorePopup extends MenuPopup<BaseActivity> {
    private ArrayList<Music> musics;
    private MusicSet musicSet;

    public MusicMorePopup(BaseActivity activity, MusicSet musicSet, ArrayList<Music> musics) {
        super(activity, false);
        this.musicSet = musicSet;
        this.musics = musics;
        init();
    }

    @Override
    protected void onItemClick(MenuItem menuItem) {
        dismissMenu();
        switch (menuItem.getTitleRes()) {
            case R.string.share:
                // Expects at least one song: a single song goes through shareMusic, more than one
                // through shareMusics.
                if (musics.size() > 1) {
                    ShareUtil.shareMusics(activity, musics);
                } else {
                    ShareUtil.shareMusic(activity, musics.get(0));
                }
                break;
            case R.string.delete:
                // dialog type 1: delete the musics
                DeleteDialog.newInstance(DeleteDialog.TYPE_DELETE_MUSICS, new DialogArgs().setMusics(musics)).show(activity.getSupportFragmentManager(), null);
                break;
            case R.string.remove_from_list:
                // dialog type 2: remove the musics from the set
                DeleteDialog.newInstance(DeleteDialog.TYPE_REMOVE_MUSICS, new DialogArgs().setMusics(musics).setMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
                break;
        }
    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP | (ResourceUtil.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT);
    }

    @Override
    protected int[] getLocation(View anchorView) {
        // The lift is two 48 dp rows plus 10 px; at 3x density that is 144 * 2 + 10 = 298 px above
        // the anchor's top.
        int y = DensityUtil.dp2px(activity, 48) * 2 + 10;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Only the y coordinate keeps the anchor's position; x is always 0.
        location[0] = 0;
        location[1] -= y;
        return location;
    }

    @Override
    protected List<MenuItem> createItems() {
        List<MenuItem> itemList = new ArrayList<>();
        // Most played, recently played and any set with a positive id get remove-from-list, which
        // only takes songs out of the set; any other set id gets delete, which opens the
        // delete-musics dialog.
        itemList.add(MenuItem.of(musicSet.getId() == MusicSet.MOST_PLAYED || musicSet.getId() == MusicSet.RECENT_PLAY || musicSet.getId() > 0 ? R.string.remove_from_list : R.string.delete));
        itemList.add(MenuItem.of(R.string.share));
        return itemList;
    }
}
