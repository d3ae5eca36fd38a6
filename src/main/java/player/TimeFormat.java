/*
 * Static helpers for the player screens. format turns milliseconds into clock text, and
 * collectMusics gathers the songs of several sets through MusicLibrary. The seek helpers read one
 * stored step in seconds, giving signed millisecond steps and the icons of the nearest listed
 * step. STEPS and both icon arrays are parallel, so one index picks a step's forward and backward
 * icon.
 */
package player;

import androidx.annotation.DrawableRes;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import app.music.helper.MusicPreferences;
import audio.player.music.equalizer.musicplayer.R;
import data.MusicLibrary;

/**
 * Time text, seek steps and small song-list helpers used by the player screens.
 */
public class TimeFormat {

    /**
     * Same length and order as FORWARD_ICONS and BACKWARD_ICONS; a new step needs an icon in both
     * arrays at the same index.
     */
    private static final int[] STEPS = {5, 10, 15, 20, 30, 60};
    private static final int[] FORWARD_ICONS = {
            R.drawable.contracts_seek_forward_5, R.drawable.contracts_seek_forward_10,
            R.drawable.contracts_seek_forward_15, R.drawable.contracts_seek_forward_20,
            R.drawable.contracts_seek_forward_30, R.drawable.contracts_seek_forward_60};
    private static final int[] BACKWARD_ICONS = {
            R.drawable.contracts_seek_backward_5, R.drawable.contracts_seek_backward_10,
            R.drawable.contracts_seek_backward_15, R.drawable.contracts_seek_backward_20,
            R.drawable.contracts_seek_backward_30, R.drawable.contracts_seek_backward_60};

    private TimeFormat() {
    }

    /** "m:ss", or "h:mm:ss" from one hour on. Negative times show as 0:00. */
    public static String format(long millis) {
        // Truncates to whole seconds: 3723999 ms is 3723 s, shown as 1:02:03, and 59999 ms shows
        // as 0:59.
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static String formatTime(long millis) {
        return format(millis);
    }

    public static String formatDuration(long millis) {
        return format(millis);
    }

    /** Index of the song in the list by id, or -1. */
    public static int indexOf(List<Music> list, Music music) {
        if (list == null || music == null) {
            return -1;
        }
        // Matches by the song's equals and returns the first match.
        return list.indexOf(music);
    }

    /**
     * The songs of all the sets, in set order, read from the library (call off the main thread).
     *
     * @param distinct true to keep each song only once
     */
    public static List<Music> collectMusics(List<MusicSet> sets, boolean distinct) {
        // LinkedHashSet drops repeats by equals and hashCode but keeps first-seen order; copying
        // into an ArrayList returns a mutable list either way.
        Collection<Music> musics = distinct ? new LinkedHashSet<Music>() : new ArrayList<Music>();
        if (sets != null) {
            for (MusicSet set : sets) {
                musics.addAll(MusicLibrary.getInstance().getMusicList(set));
            }
        }
        return new ArrayList<>(musics);
    }

    /** Seconds of one seek step, from the "time_forward_backward" setting (default 15). */
    public static int getStepSeconds() {
        return MusicPreferences.getInstance().getInt("time_forward_backward", 15);
    }

    /** The forward seek step in ms (positive). */
    public static int getForwardStep() {
        return getStepSeconds() * 1000;
    }

    /** The backward seek step in ms (negative). */
    public static int getBackwardStep() {
        // Negated so callers can add it to the position: a step of 15 gives -15000.
        return -getStepSeconds() * 1000;
    }

    @DrawableRes
    public static int getForwardIcon() {
        return FORWARD_ICONS[stepIndex()];
    }

    @DrawableRes
    public static int getBackwardIcon() {
        return BACKWARD_ICONS[stepIndex()];
    }

    /** The listed step closest to the stored one. */
    private static int stepIndex() {
        // A stored 12 is 2 from 10 and 3 from 15, giving index 1. Only a strictly closer step
        // replaces best, so a tie keeps the lower one and 25 picks 20.
        int seconds = getStepSeconds();
        int best = 0;
        for (int i = 1; i < STEPS.length; i++) {
            if (Math.abs(STEPS[i] - seconds) < Math.abs(STEPS[best] - seconds)) {
                best = i;
            }
        }
        return best;
    }
}
