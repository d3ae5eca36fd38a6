/*
 * Ties lyric loading to views, and to a current-line lookup, through Binding objects; each Binding
 * is one song's load request plus its result. bindMusic and getCurrentLine create a Binding and
 * start LyricLoader. A Binding accepts results only while it is still registered for its view, or
 * still current for the viewless lookup, so a late answer for a replaced song is dropped. reload
 * drops and rebuilds Bindings when a song's lyric changes, and spread gives untimed lines
 * artificial times.
 */
package lyric;

import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.lyric.LyricLoader;
import app.lyric.model.LyricCallback;
import app.lyric.model.LyricSong;
import app.lyric.result.LyricStatus;
import app.music.helper.MusicPreferences;
import i4.LyricItem;

/**
 * Loads lyrics into {@link LyricView}s and tells the current line of a song for the lyric
 * overlays. Lyrics come from {@link LyricLoader} (cache, then this device, then the lyric search
 * server). All methods run on the main thread.
 * <p>
 * A lyric without time tags is shown as plain text; with the "lyric_auto_scroll" setting on, its
 * lines are spread evenly over the song so it scrolls with playback.
 */
public class LyricHelper {

    /** Cache, local search, then network search. */
    private static final int LOAD_FLAGS = 1 | 2 | 4;

    /**
     * Keyed weakly by view, so a discarded view and its Binding can be collected without an
     * explicit unbind.
     */
    private static final Map<LyricView, Binding> bindings = new WeakHashMap<>();
    /**
     * The viewless Binding behind getCurrentLine; only one song is tracked at a time.
     */
    private static Binding current;

    private LyricHelper() {
    }

    /**
     * Shows the song's lyric in the view. Binding the song the view already shows (same id and
     * lyric file) only updates the time offset.
     */
    public static void bindMusic(LyricView view, Music music) {
        if (view == null) {
            return;
        }
        Binding old = bindings.get(view);
        // isFor is false for a null song, so a null falls through to the clearing branch below.
        if (old != null && old.isFor(music)) {
            view.setTimeOffset(music.getLyricOffset());
            return;
        }
        // A null song, an id of -1 or an empty path clears the view and forgets its Binding, so
        // any load still running for it is dropped.
        if (music == null || music.getId() == -1 || TextUtils.isEmpty(music.getPath())) {
            bindings.remove(view);
            view.setLyric(null);
            return;
        }
        Binding binding = new Binding(view, music);
        // Registered before loading starts, so the old Binding stops being active and its pending
        // result is ignored.
        bindings.put(view, binding);
        // The previous song's lyric is cleared while the new one loads.
        view.setLyric(null);
        view.setTimeOffset(music.getLyricOffset());
        binding.load();
    }

    /** Loads the lyric again wherever this song is shown (its lyric file changed). */
    public static void reload(Music music) {
        // Iterates a copy because bindMusic changes the map. Each entry is removed first so
        // bindMusic cannot take the same-song shortcut and must load the file again, even when its
        // path is unchanged.
        for (Map.Entry<LyricView, Binding> entry : new ArrayList<>(bindings.entrySet())) {
            if (entry.getValue().music.equals(music)) {
                bindings.remove(entry.getKey());
                bindMusic(entry.getKey(), music);
            }
        }
        if (current != null && current.music.equals(music)) {
            // Clearing current makes the next getCurrentLine call load the lyric again.
            current = null;
        }
    }

    /** Shows the view's lyric again with the current auto-scroll setting. */
    public static void refresh(LyricView view) {
        Binding binding = bindings.get(view);
        if (binding != null) {
            binding.show();
        }
    }

    /** The answer of the view's last load, or null while loading or unbound. */
    public static LyricStatus getStatus(LyricView view) {
        Binding binding = bindings.get(view);
        return binding == null ? null : binding.status;
    }

    /**
     * The lyric line of the song at a play position (ms), or null when the song has no lyric (yet).
     * The first call for a song starts loading its lyric.
     */
    public static String getCurrentLine(Music music, int position) {
        if (music == null || music.getId() == -1 || TextUtils.isEmpty(music.getPath())) {
            return null;
        }
        // A different song, or the same song with another lyric file, replaces the lookup Binding.
        if (current == null || !current.isFor(music)) {
            current = new Binding(null, music);
            current.load();
        }
        // status stays null until the first result arrives, so this check also covers a load that
        // is still in progress.
        if (current.status == null || !current.status.isFound()) {
            return null;
        }
        List<LyricItem> items = current.status.getItems();
        // Untimed lines are always spread here; the auto-scroll setting that the views check is
        // not consulted.
        if (!current.status.isTimed()) {
            items = spread(items, music.getDuration());
        }
        // The offset shifts the lookup time: position 10000 with offset 500 looks up 10500.
        int index = indexAt(items, position + music.getLyricOffset());
        return index < 0 ? null : items.get(index).getText();
    }

    /** Index of the last line that starts at or before {@code time}, or -1. */
    public static int indexAt(List<LyricItem> items, long time) {
        // Assumes lines are in ascending time order and stops at the first later line. Example:
        // with times 0, 5000 and 9000, time 6000 gives 1 and time -200 gives -1.
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTime() <= time) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    /** Untimed lines spread evenly over the song's length (unchanged without a length). */
    private static List<LyricItem> spread(List<LyricItem> items, int duration) {
        if (duration <= 0 || items.isEmpty()) {
            return items;
        }
        List<LyricItem> result = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            // The long cast avoids int overflow: 3,000,000 ms times line index 1000 is 3e9, past
            // the int range. Example: 180000 ms and 4 lines give the times 0, 45000, 90000 and
            // 135000.
            result.add(new LyricItem((long) duration * i / items.size(), items.get(i).getText()));
        }
        return result;
    }

    /** One song loaded for one view (or, without a view, for the current-line lookup). */
    private static class Binding implements LyricCallback {

        private final LyricView view;
        private final Music music;
        private final String lyricPath;
        private LyricStatus status;

        Binding(LyricView view, Music music) {
            this.view = view;
            // Keeps a copy so later edits to the caller's Music do not change what this Binding
            // matches; the lyric path is read at the same moment.
            this.music = music.copy();
            this.lyricPath = music.getLyricPath();
        }

        boolean isFor(Music other) {
            // Matches on id, audio path and lyric path, so changing only the lyric file counts as
            // a new song.
            return other != null && other.getId() == music.getId()
                    && TextUtils.equals(other.getPath(), music.getPath())
                    && TextUtils.equals(other.getLyricPath(), lyricPath);
        }

        void load() {
            LyricLoader.getInstance().load(new LyricSong(music), LOAD_FLAGS, this);
        }

        private boolean isActive() {
            // Active while this object is still the registered Binding of its view, or still
            // current for the viewless lookup.
            return view == null ? current == this : bindings.get(view) == this;
        }

        void show() {
            // A viewless Binding has nothing to show, and before any result the view stays
            // cleared.
            if (view == null || status == null) {
                return;
            }
            // A lyric that was not found clears the view.
            List<LyricItem> items = status.isFound() ? status.getItems() : null;
            if (items != null && !status.isTimed()
                    && MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false)) {
                items = spread(items, music.getDuration());
            }
            view.setLyric(items);
        }

        @Override
        public boolean canLoad(LyricSong song) {
            // Lets the loader skip the work for a Binding that has already been replaced.
            return isActive();
        }

        @Override
        public void onLoading(LyricSong song) {
        }

        @Override
        public void onResult(LyricSong song, LyricStatus status) {
            // Results for a replaced Binding are dropped without touching its status or the view.
            if (isActive()) {
                this.status = status;
                show();
            }
        }

        @Override
        public boolean accepts(Object payload) {
            // True only for the very context object of the bound view; a viewless Binding accepts
            // nothing.
            return view != null && payload != null && payload == view.getContext();
        }
    }
}
