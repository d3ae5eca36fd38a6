/*
 * Receives the result of LyricOps.rename. A method code above zero counts as success and moves
 * lyric path references from the old path to the new one, with RenameRefreshTask as the follow-up.
 * Zero or below does nothing, and the result list is not used.
 */
package app.dialog;

import i4.LyricItem;

import java.io.File;
import java.util.List;

import g4.LyricSearcher;
import g4.SearchResult;

import p5.LyricManager;

class RenameResultCallback extends LyricSearcher.Callback {
    final RenameClickListener listener;
    final File newFile;

    RenameResultCallback(RenameClickListener listener, File newFile) {
        this.listener = listener;
        this.newFile = newFile;
    }

    @Override
    public void onResult(List<SearchResult<? extends LyricItem>> list, int method) {
        if (method > 0) {
            LyricManager.replaceLyricPath(this.listener.lyricFile.getPath(), this.newFile.getPath(), new RenameRefreshTask(this));
        }
    }
}
