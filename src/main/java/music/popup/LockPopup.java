/*
 * Menu for the lock screen activity with two fixed entries: one shows the lock dialog and one
 * quits the app. Items are matched by their title string resource, so the ids in createItems and
 * onItemClick must stay in step.
 */
package music.popup;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.LockActivity;

import java.util.ArrayList;
import java.util.List;

import app.music.helper.ActionGate;

import lock.LockHelper;

import popupbase.MenuItem;
import popupbase.MenuPopup;

import exit.AppExitHelper;

public class LockPopup extends MenuPopup<LockActivity> {
    public LockPopup(LockActivity activity) {
        super(activity, true);
    }

    @Override
    protected void onItemClick(MenuItem menuItem) {
        // The menu closes first, whichever item was chosen.
        dismissMenu();
        switch (menuItem.getTitleRes()) {
            case R.string.lock_dialog_title:
                LockHelper.showLockDialog(activity);
                break;
            case R.string.adv_quit:
                // The exit is wrapped in a Runnable and handed to ActionGate instead of running at
                // once; whether and when it runs is decided there.
                ActionGate.runIfAllowed(activity, new Runnable() {
                    @Override
                    public void run() {
                        new AppExitHelper().exit();
                    }
                });
                break;
        }
    }

    @Override
    protected List<MenuItem> createItems() {
        List<MenuItem> itemList = new ArrayList<>(2);
        itemList.add(MenuItem.of(R.string.lock_dialog_title));
        itemList.add(MenuItem.of(R.string.adv_quit));
        return itemList;
    }
}
