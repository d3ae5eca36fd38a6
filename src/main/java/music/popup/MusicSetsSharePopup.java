/*
 * Menu for a selection of music sets, offering rename when exactly one set is chosen and share for
 * any selection. Sharing gathers the songs of every set on a ThreadPool thread, then returns to
 * the main thread through TaskExecutor to start the share. The popup is placed above the anchor at
 * a height that depends on how many entries it shows.
 */
package music.popup;

import player.TimeFormat;

import android.view.Gravity;
import android.view.View;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtil;
import util.ResourceUtil;
import util.TaskExecutor;
import util.ToastUtil;

import app.dialog.PlaylistDialog;

import app.music.helper.ShareUtil;

import thread.ThreadPool;

import popupbase.MenuItem;
import popupbase.MenuPopup;

public class MusicSetsSharePopup extends MenuPopup<BaseActivity> {
    private List<MusicSet> musicSets;

    public MusicSetsSharePopup(BaseActivity activity, List<MusicSet> musicSets) {
        super(activity, false);
        this.musicSets = musicSets;
        init();
    }

    @Override
    protected void onItemClick(MenuItem menuItem) {
        dismissMenu();
        switch (menuItem.getTitleRes()) {
            case R.string.rename:
                // Rename acts on the first set, and the entry is only built when the list holds
                // exactly one.
                if (!musicSets.isEmpty()) {
                    PlaylistDialog.newInstance(musicSets.get(0), PlaylistDialog.MODE_RENAME).show(activity.getSupportFragmentManager(), null);
                }
                break;
            case R.string.share:
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<Music> musics = TimeFormat.collectMusics(musicSets, true);
                        if (musics.isEmpty()) {
                            // When no songs are found, this toast is issued from the worker
                            // thread, not through runOnMain like the share below.
                            ToastUtil.showResId(activity, R.string.select_musics_empty);
                        } else {
                            TaskExecutor.getInstance().runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // More than one song goes through shareMusics and exactly one
                                    // through shareMusic; the empty case was handled above.
                                    if (musics.size() > 1) {
                                        ShareUtil.shareMusics(activity, musics);
                                    } else {
                                        ShareUtil.shareMusic(activity, musics.get(0));
                                    }
                                }
                            });
                        }
                    }
                });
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
        // The lift is one 48 dp row per entry plus 10 px: with one set there are two rows, so at
        // 3x density 144 * 2 + 10 = 298 px; otherwise it is 154 px.
        int y = DensityUtil.dp2px(activity, 48) * (musicSets.size() == 1 ? 2 : 1) + 10;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        location[0] = 0;
        location[1] -= y;
        return location;
    }

    @Override
    protected List<MenuItem> createItems() {
        List<MenuItem> itemList = new ArrayList<>();
        // The number of entries here must agree with the row multiplier in getLocation.
        if (musicSets.size() == 1) {
            itemList.add(MenuItem.of(R.string.rename));
        }
        itemList.add(MenuItem.of(R.string.share));
        return itemList;
    }
}
