/*
 * Runs a blocking file search and wraps it for background use with delivery on the main thread. It
 * also saves downloaded lyrics into a folder that the search reads. searchLocal builds a list of
 * normalized wanted names and scans each folder from getSearchDirs once. Hits are sorted into
 * exact and loose maps keyed by absolute path, so a file found twice is listed once and exact hits
 * always come first.
 */
package g4;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import i4.LyricItem;
import thread.ThreadPool;
import util.AppContext;

/**
 * Finds the .lrc files that belong to a song on this device. It looks at the song's own lyric
 * path, then in the song's folder, the app's lyric folder and the usual "Lyrics" folders for a
 * file named after the song file, "title", "artist - title" or "title - artist" (ignoring case,
 * spaces and punctuation), and last for files whose name contains the title.
 */
public class LyricSearcher {

    /** The {@code method} of a failed search or file operation. */
    public static final int METHOD_FAILED = 0;
    /** The {@code method} of a local search with results. */
    public static final int METHOD_LOCAL = SearchResult.SOURCE_LOCAL;
    /** The {@code method} of a file operation that succeeded. */
    public static final int METHOD_FILE = 3;

    /**
     * Compared case-insensitively against file names, and appended when saving.
     */
    private static final String LRC = ".lrc";

    private LyricSearcher() {
    }

    /**
     * Answer of a search or a lyric file operation, on the main thread. {@code method} above 0
     * means success.
     */
    public abstract static class Callback {
        /**
         * Coming from search, results is an empty list, not null, when method is METHOD_FAILED.
         */
        public abstract void onResult(List<SearchResult<? extends LyricItem>> results, int method);
    }

    /** Searches on a pool thread and answers on the main thread. */
    public static void search(final Music music, final Callback callback) {
        ThreadPool.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Copied because in Java generics a List<SearchResult<LyricItem>> is not a
                // List<SearchResult<? extends LyricItem>>; the copy keeps the order.
                final List<SearchResult<? extends LyricItem>> results = new ArrayList<SearchResult<? extends LyricItem>>(searchLocal(music));
                post(callback, results, results.isEmpty() ? METHOD_FAILED : METHOD_LOCAL);
            }
        });
    }

    /** Delivers a result to the callback on the main thread. */
    public static void post(final Callback callback, final List<SearchResult<? extends LyricItem>> results,
            final int method) {
        // A null callback drops the result, although the search work has already been done.
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(results, method);
            }
        });
    }

    /** The candidate lyric files of a song, best first (blocking; call off the main thread). */
    public static List<SearchResult<LyricItem>> searchLocal(Music music) {
        // Insertion-ordered and keyed by absolute path: files come out in the order they were
        // found, and finding the same file again keeps its first place.
        Map<String, File> exact = new LinkedHashMap<>();
        Map<String, File> loose = new LinkedHashMap<>();
        String lyricPath = music.getLyricPath();
        // The song's own lyric path comes first when it is set, is not marked with LYRIC_NONE, and
        // still points to a file.
        if (!TextUtils.isEmpty(lyricPath) && !lyricPath.startsWith(Music.LYRIC_NONE)) {
            File file = new File(lyricPath);
            if (file.isFile()) {
                exact.put(file.getAbsolutePath(), file);
            }
        }
        // The names are normalized, so " - ", spaces and case drop out. Example: song file 01
        // Rain.mp3 with title Rain and artist Blue Fox gives 01rain, rain, bluefoxrain and
        // rainbluefox; Blue Fox - Rain.lrc is then exact, and Rain (Live).lrc, normalized to
        // rainlive, is loose.
        List<String> names = new ArrayList<>();
        String title = normalize(music.getTitle());
        String artist = music.hasArtist() ? normalize(music.getArtist()) : "";
        if (!TextUtils.isEmpty(music.getPath())) {
            names.add(normalize(baseName(new File(music.getPath()).getName())));
        }
        // Without a title only the song's file name can match, and loose matching is off.
        if (!title.isEmpty()) {
            names.add(title);
            if (!artist.isEmpty()) {
                names.add(artist + title);
                names.add(title + artist);
            }
        }
        for (File dir : getSearchDirs(music)) {
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String name = file.getName();
                // Skips folders and any file not ending in .lrc, in any letter case.
                if (!file.isFile() || !name.toLowerCase(Locale.ROOT).endsWith(LRC)) {
                    continue;
                }
                String base = normalize(baseName(name));
                if (names.contains(base)) {
                    exact.put(file.getAbsolutePath(), file);
                } else if (!title.isEmpty() && base.contains(title)) {
                    // Loose matching is a plain substring test on the normalized title, so a short
                    // title matches many files.
                    loose.put(file.getAbsolutePath(), file);
                }
            }
        }
        List<SearchResult<LyricItem>> results = new ArrayList<>();
        for (File file : exact.values()) {
            results.add(new SearchResult<LyricItem>(file.getAbsolutePath(), file.getName(), SearchResult.SOURCE_LOCAL, null));
        }
        for (Map.Entry<String, File> entry : loose.entrySet()) {
            // A file can be in both maps, for example the song's own lyric path when its name only
            // contains the title; such a file stays in the exact part.
            if (!exact.containsKey(entry.getKey())) {
                File file = entry.getValue();
                results.add(new SearchResult<LyricItem>(file.getAbsolutePath(), file.getName(), SearchResult.SOURCE_LOCAL, null));
            }
        }
        return results;
    }

    /** The folder where downloaded lyrics are saved. */
    public static File getLyricDir() {
        // Returns null without an application context, so every caller must handle null.
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return null;
        }
        // Prefers app-specific external storage and falls back to internal app storage, in both
        // cases under a lyrics subfolder that is created if missing.
        File dir = context.getExternalFilesDir("lyrics");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "lyrics");
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * Saves a downloaded lyric as "artist - title.lrc" (or "title.lrc") in the lyric folder and
     * returns the file, or null when it cannot be written.
     */
    public static File saveLyric(Music music, String text) {
        File dir = getLyricDir();
        if (dir == null) {
            return null;
        }
        // Falls back to the song file's base name when the title is empty.
        String title = TextUtils.isEmpty(music.getTitle()) ? baseName(new File(String.valueOf(music.getPath())).getName()) : music.getTitle();
        String name = music.hasArtist() ? music.getArtist() + " - " + title : title;
        // Characters not allowed in file names become underscores: artist A/B and title Why? give
        // A_B - Why_.lrc. An existing file with that name is overwritten.
        File file = new File(dir, name.replaceAll("[\\\\/:*?\"<>|]", "_") + LRC);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            // Any write failure gives null.
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
        }
    }

    /**
     * The order here is the search order: the song's folder, the lyric folder, then the Lyrics
     * folders on shared storage.
     */
    private static List<File> getSearchDirs(Music music) {
        List<File> dirs = new ArrayList<>();
        if (!TextUtils.isEmpty(music.getPath())) {
            File parent = new File(music.getPath()).getParentFile();
            if (parent != null) {
                dirs.add(parent);
            }
        }
        File lyricDir = getLyricDir();
        if (lyricDir != null) {
            dirs.add(lyricDir);
        }
        File root = Environment.getExternalStorageDirectory();
        if (root != null) {
            dirs.add(new File(root, "Lyrics"));
            dirs.add(new File(root, "lyrics"));
            dirs.add(new File(root, "Music/Lyrics"));
        }
        // Keeps only folders that exist, each one once, compared by path.
        List<File> existing = new ArrayList<>();
        for (File dir : dirs) {
            if (dir.isDirectory() && !existing.contains(dir)) {
                existing.add(dir);
            }
        }
        return existing;
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot whole: .lrc stays .lrc, while a.b.lrc gives
        // a.b.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Lower case with everything but letters and digits removed. */
    private static String normalize(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        String lower = text.toLowerCase(Locale.ROOT);
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            // Keeps letters of any script, so non-Latin titles still match; everything else,
            // spaces and punctuation included, is dropped.
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
