/*
 * A sheet that offers to restore playlists from the backup file. It checks the file when the view
 * is built, showing its modification time, or an empty message with no restore button. Restore
 * closes the sheet and, on a background thread, parses the JSON and merges each playlist into the
 * library. It then toasts the count and refreshes the player's sets, or toasts a failure.
 */
package dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import audio.player.music.equalizer.musicplayer.R;
import backup.BackupHelper;
import data.AsyncRunner;
import data.MusicLibrary;
import player.MusicPlayer;
import util.ToastUtil;

/**
 * Restores the playlists from the backup that BackupHelper wrote. A playlist of the same name
 * takes the songs it lacks; any other is created. Songs are matched by id, then by path; songs no
 * longer in the library are skipped.
 */
public class PlaylistRecoveryDialog extends BDialogFragment implements View.OnClickListener {

    private File backupFile;

    public static PlaylistRecoveryDialog newInstance() {
        return new PlaylistRecoveryDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resolved once here and reused by onClick, so the restore reads the same file the message
        // describes.
        backupFile = BackupHelper.getBackupFile(activity);
        View view = inflater.inflate(R.layout.base_sheet_confirm, container, false);
        ((TextView) view.findViewById(R.id.base_sheet_title)).setText(R.string.list_recovery);
        TextView message = view.findViewById(R.id.base_sheet_message);
        TextView positive = view.findViewById(R.id.base_sheet_positive);
        if (backupFile.exists()) {
            // Date and time follow the device's format settings, both from the file's
            // last-modified time.
            String date = DateFormat.getDateFormat(activity).format(backupFile.lastModified())
                    + " " + DateFormat.getTimeFormat(activity).format(backupFile.lastModified());
            message.setText(getString(R.string.list_recovery_tip, date));
            positive.setText(R.string.list_recovery);
            positive.setOnClickListener(this);
        } else {
            message.setText(R.string.list_recovery_empty);
            positive.setVisibility(View.GONE);
        }
        view.findViewById(R.id.base_sheet_negative).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Copied to locals because the fragment is dismissed before the task runs.
        final File file = backupFile;
        // The application context outlives the dismissed fragment for the later toasts.
        final Context context = activity.getApplicationContext();
        AsyncRunner.execute(() -> {
            int count = recover(file);
            if (count < 0) {
                ToastUtil.show(context, R.string.failed);
            } else {
                ToastUtil.showText(context, context.getString(R.string.list_recovery_succeed, count));
                // Refreshed only after a successful restore so the player sees the new and grown
                // sets.
                MusicPlayer.getInstance().refreshMusicSets();
            }
        });
    }

    /**
     * @return the number of playlists restored, or -1 when the backup cannot be read
     */
    private static int recover(File file) {
        try {
            // Expects an object with a playlists array; a missing key throws JSONException and the
            // restore returns -1.
            JSONArray playlists = new JSONObject(read(file)).getJSONArray("playlists");
            MusicLibrary library = MusicLibrary.getInstance();
            // Lookup tables built once from every song; when two songs share a path, the later one
            // wins.
            Map<Integer, Music> byId = new HashMap<>();
            Map<String, Music> byPath = new HashMap<>();
            for (Music music : library.getMusicList(MusicSet.ALL_SONGS)) {
                byId.put(music.getId(), music);
                byPath.put(music.getPath(), music);
            }
            // Created sets are added too, so a second backup entry with the same name merges into
            // it instead of creating another.
            Map<String, MusicSet> existing = new HashMap<>();
            for (MusicSet set : library.getMusicSets(false)) {
                existing.put(set.getName(), set);
            }
            for (int i = 0; i < playlists.length(); i++) {
                JSONObject playlist = playlists.getJSONObject(i);
                String name = playlist.getString("name");
                MusicSet set = existing.get(name);
                if (set == null) {
                    set = library.createMusicSet(name);
                    existing.put(name, set);
                }
                // A playlist without a musics array is still created or kept, with nothing
                // inserted.
                JSONArray items = playlist.optJSONArray("musics");
                List<Music> musics = new ArrayList<>();
                for (int j = 0; items != null && j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    // A missing id reads as -1; a missing or stale id falls back to matching by
                    // path.
                    Music music = byId.get(item.optInt("id", -1));
                    if (music == null) {
                        music = byPath.get(item.optString("path"));
                    }
                    if (music != null) {
                        musics.add(music);
                    }
                }
                // Called even when no song matched.
                library.insertMusics(musics, set.getId());
            }
            // Counts every playlist entry in the backup, including ones whose songs all failed to
            // match.
            return playlists.length();
        } catch (IOException | JSONException e) {
            return -1;
        }
    }

    private static String read(File file) throws IOException {
        try (InputStream input = new FileInputStream(file)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks to the end of the stream; decoding once at the end keeps
            // multi-byte UTF-8 characters that span two chunks intact.
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
