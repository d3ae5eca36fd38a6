/*
 * Handles OK in the rename dialog from LyricFileDialog. Empty input shows a toast and leaves the
 * dialog open. Otherwise the dialog closes and the new name, plus ".lrc", is placed in the file's
 * parent folder. An existing file of that name shows a "name exists" toast. Any other name goes to
 * LyricOps.rename with a RenameResultCallback that carries this listener and the new file.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.entity.LyricFile;

import i5.LyricOps;

import java.io.File;

import utils.EditTextTint;
import util.ToastUtil;

class RenameClickListener implements DialogInterface.OnClickListener {
    /**
     * Package-visible because RenameResultCallback and RenameRefreshTask read these fields through
     * this listener.
     */
    final LyricFileDialog dialog;
    final EditText editText;
    final LyricFile lyricFile;

    RenameClickListener(LyricFileDialog dialog, EditText editText, LyricFile lyricFile) {
        this.dialog = dialog;
        this.editText = editText;
        this.lyricFile = lyricFile;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String name = EditTextTint.getText(this.editText, false);
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(this.dialog.activity, R.string.equalizer_edit_input_error);
            return;
        }
        dialogInterface.dismiss();
        // Example: "song" with parent path "/lyrics" gives "/lyrics/song.lrc".
        File newFile = new File(this.lyricFile.getParentPath(), name + ".lrc");
        if (newFile.exists()) {
            ToastUtil.show(this.dialog.activity, R.string.name_exist);
        } else {
            LyricOps.rename(this.lyricFile, newFile.getAbsolutePath(), new RenameResultCallback(this, newFile));
        }
    }
}
