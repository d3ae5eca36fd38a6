/*
 * search shows a toast, then on a pool thread calls fetch, saves any text through LyricSearcher
 * and points LyricManager at the saved file, reporting the outcome with a toast. fetch builds a
 * GET request to the configured server from the song's tags and the user's words; it maps 404 to
 * null, any other non-200 code to IOException, and 200 to the trimmed body. The server address is
 * read from MusicPreferences on every call, so a changed setting applies to the next search.
 */
package x4;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.music.helper.MusicPreferences;
import audio.player.music.equalizer.musicplayer.R;
import g4.LyricSearcher;
import p5.LyricManager;
import thread.ThreadPool;
import util.ToastUtil;

/**
 * Lyric search on the lyric search server. The server's address is the setting
 * "lyric_search_server" (default http://127.0.0.1:8642). It answers
 * {@code GET /lyric?title=&artist=&duration=&q=} with the LRC text (200) or 404 when it has none.
 */
public class OnlineLyricSearch {

    public static final String KEY_SERVER = "lyric_search_server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8642";

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 8000;

    private OnlineLyricSearch() {
    }

    public static String getServer() {
        return MusicPreferences.getInstance().getString(KEY_SERVER, DEFAULT_SERVER);
    }

    /**
     * Searches with the user's words on a pool thread. A found lyric is saved as a .lrc file and
     * becomes the song's lyric; the result is told with a toast.
     */
    public static void search(Activity activity, final Music music, final String query) {
        // The background job captures only the application context, not the activity.
        final Context context = activity.getApplicationContext();
        // ToastUtil hands toasts to the main thread, so the same call works from the pool thread
        // below.
        ToastUtil.show(context, R.string.searching);
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String text = fetch(music, query);
                    // saveLyric is skipped when nothing was found; a null from either step gives
                    // the not-found toast.
                    File file = text == null ? null : LyricSearcher.saveLyric(music, text);
                    if (file == null) {
                        ToastUtil.show(context, R.string.contracts_lyric_not_found);
                    } else {
                        // The song's lyric path is set only after the file has been written.
                        LyricManager.setLyricPath(music, file.getAbsolutePath());
                        ToastUtil.show(context, R.string.contracts_lyric_found);
                    }
                } catch (IOException e) {
                    // A server that cannot be reached or answers with an error gets its own toast,
                    // apart from not-found.
                    ToastUtil.show(context, R.string.contracts_lyric_search_failed);
                }
            }
        });
    }

    /**
     * Asks the server for the song's lyric (blocking). {@code query} is the user's search text,
     * or null to search by the song's tags. Returns the LRC text, or null when the server has
     * none.
     *
     * @throws IOException when the server cannot be reached or answers with an error
     */
    public static String fetch(Music music, String query) throws IOException {
        // The lyric segment is appended after any path the configured address already has, without
        // further encoding.
        Uri.Builder builder = Uri.parse(getServer()).buildUpon().appendEncodedPath("lyric");
        if (!TextUtils.isEmpty(music.getTitle())) {
            // appendQueryParameter encodes each value, so spaces and ampersands in titles or words
            // do not break the query.
            builder.appendQueryParameter("title", music.getTitle());
        }
        if (music.hasArtist()) {
            builder.appendQueryParameter("artist", music.getArtist());
        }
        // A duration of 0 or less is left out rather than sent.
        if (music.getDuration() > 0) {
            builder.appendQueryParameter("duration", String.valueOf(music.getDuration()));
        }
        // Empty or null words leave out q, and the server then searches by the tags alone.
        if (!TextUtils.isEmpty(query)) {
            builder.appendQueryParameter("q", query);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // getResponseCode sends the request; an unreachable server throws IOException here,
            // which the caller turns into the failed toast.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                // 404 is the server's answer when it has no lyric, so it is reported as null
                // rather than as an error.
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("lyric server answered " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 and trimmed, so a body of only whitespace also
                // counts as no lyric.
                String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
                return text.isEmpty() ? null : text;
            } finally {
                // The stream is closed before the outer finally disconnects.
                in.close();
            }
        } finally {
            // Runs on every path, including the 404 return and the error throw, releasing the
            // connection.
            connection.disconnect();
        }
    }
}
