/*
 * Deletes one song: perform removes the file, then the MediaStore audio row with the song's id,
 * and reports success by whether the file is gone. OperationTask runs it on its worker thread.
 */
package musicoperation;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;
import android.util.Log;

import com.prisario.music.entity.Music;

import java.io.File;

import operationdata.OperationData;

/**
 * One song whose file is deleted: the file goes first, then its MediaStore row.
 */
public class MusicOperationData extends OperationData {

    private final Music music;

    public MusicOperationData(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    /**
     * True when the file is gone afterwards (also when it was already gone).
     */
    @Override
    public boolean perform(Context context) {
        String path = music.getPath();
        // A null path skips the file step entirely and goes straight to the row delete.
        File file = path == null ? null : new File(path);
        // A file that no longer exists counts as deleted; only a failed delete() stops here,
        // before the row is touched.
        if (file != null && file.exists() && !file.delete()) {
            return false;
        }
        try {
            context.getContentResolver().delete(
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()), null, null);
        } catch (RuntimeException e) {
            // The file is gone; MediaStore drops the row itself at its next scan.
            Log.e("MusicOperationData", "delete row " + music.getId(), e);
        }
        return true;
    }
}
