/*
 * Turns every playlist from MusicLibrary into one JSON document and writes it to a backup file,
 * going through a temporary file first. backupLists builds the tree and write puts it on disk. The
 * class lock makes concurrent backups run one after another, and the volatile busy flag lets other
 * threads see that a backup is running. Failures are logged and reported as false, never thrown.
 */
package backup;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import data.MusicLibrary;
import util.AppDebug;
import util.IoUtils;

/**
 * Backs up the user's playlists (names and songs) to a JSON file in the app's files folder, from
 * which the playlists can be recovered later. Blocking: call it off the main thread.
 *
 * <p>Format: {"version":1, "time":ms, "playlists":[{"name", "des", "musics":[{"id", "path",
 * "title", "artist"}]}]}
 */
public final class BackupHelper {

    private static final String FILE_NAME = "playlists_backup.json";

    /**
     * Volatile so that isBusy on another thread sees the flag that the thread holding the lock
     * sets and clears.
     */
    private static volatile boolean busy;

    private BackupHelper() {
    }

    /**
     * True while a backup is being written.
     */
    public static boolean isBusy() {
        return busy;
    }

    /**
     * The backup file (it may not exist yet).
     */
    public static File getBackupFile(Context context) {
        // Prefers the app's external files folder. When that is unavailable (null), it falls back
        // to a backup folder in internal storage, so the returned path can differ between calls.
        File dir = context.getExternalFilesDir("backup");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "backup");
        }
        return new File(dir, FILE_NAME);
    }

    /**
     * Writes every user playlist with its songs; returns true on success. The previous backup is
     * replaced only once the new one is complete.
     */
    public static boolean backupLists(Context context) {
        // Serializes backups so two callers never write the same temp file at once.
        synchronized (BackupHelper.class) {
            busy = true;
            try {
                JSONArray playlists = new JSONArray();
                MusicLibrary library = MusicLibrary.getInstance();
                for (MusicSet set : library.getMusicSets(false)) {
                    JSONObject playlist = new JSONObject();
                    playlist.put("name", set.getName());
                    playlist.put("des", set.getDes());
                    JSONArray musics = new JSONArray();
                    List<Music> list = library.getMusics(set);
                    for (Music music : list) {
                        JSONObject item = new JSONObject();
                        item.put("id", music.getId());
                        item.put("path", music.getPath());
                        item.put("title", music.getTitle());
                        item.put("artist", music.getArtist());
                        musics.put(item);
                    }
                    playlist.put("musics", musics);
                    playlists.put(playlist);
                }
                JSONObject root = new JSONObject();
                root.put("version", 1);
                root.put("time", System.currentTimeMillis());
                root.put("playlists", playlists);
                return write(getBackupFile(context), root.toString());
            } catch (JSONException | RuntimeException e) {
                AppDebug.logError("BackupHelper", e);
                return false;
            } finally {
                // Cleared on every exit path, including the return of write's result.
                busy = false;
            }
        }
    }

    private static boolean write(File file, String text) {
        File dir = file.getParentFile();
        // Creates the folder when it is missing, and fails only if the folder is absent and cannot
        // be made.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // The text goes to a sibling .tmp file first, so a write that fails midway leaves the
        // existing backup untouched.
        File temp = new File(file.getPath() + ".tmp");
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8);
            writer.write(text);
            // Closed explicitly, so the data is flushed before the rename. It is then nulled so
            // the close in the finally block does nothing.
            writer.close();
            writer = null;
            // The old file is deleted only after the new text is fully written and closed.
            if (file.exists() && !file.delete()) {
                return false;
            }
            return temp.renameTo(file);
        } catch (IOException e) {
            AppDebug.logError("BackupHelper", e);
            return false;
        } finally {
            IoUtils.close(writer);
            // Removes a leftover temp file after a failure or a failed rename; after a successful
            // rename the temp file no longer exists.
            if (temp.exists()) {
                temp.delete();
            }
        }
    }
}
