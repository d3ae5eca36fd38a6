/*
 * Final step of a rename, passed by RenameResultCallback to LyricManager.replaceLyricPath. It
 * shows a success toast and then updates the shared LyricFile in place with the new name and path.
 * Then it walks every activity callback: lyric lists get the old and new paths, and lrc browsers
 * are refreshed.
 */
package app.dialog;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;

import util.ToastUtil;

import lifecycle.ActivityCallback;

import player.MusicPlayer;

class RenameRefreshTask implements Runnable {
    final RenameResultCallback callback;

    RenameRefreshTask(RenameResultCallback callback) {
        this.callback = callback;
    }

    public void run() {
        ToastUtil.show(callback.listener.dialog.activity, R.string.rename_success);
        // The old path must be read before setPath overwrites it, or lyric lists would get the new
        // path twice.
        String oldPath = callback.listener.lyricFile.getPath();
        callback.listener.lyricFile.setName(callback.newFile.getName());
        callback.listener.lyricFile.setPath(callback.newFile.getPath());
        // Null callbacks and other activity types are skipped.
        for (ActivityCallback activityCallback : MusicPlayer.getInstance().getActivityCallbacks()) {
            if (activityCallback != null) {
                if (activityCallback instanceof ActivityLyricList) {
                    ((ActivityLyricList) activityCallback).onLyricPathChanged(oldPath, callback.listener.lyricFile.getPath());
                } else if (activityCallback instanceof ActivityLrcBrowser) {
                    ((ActivityLrcBrowser) activityCallback).refresh();
                }
            }
        }
    }
}
