/*
 * Shows a compact player bar with title, artist, elapsed and total time, a seek bar, and
 * play/pause, previous, next and favorite buttons. Playback state comes in through the base
 * fragment's callbacks (setPlaying, updateProgress, onMusicChanged), and user actions go straight
 * to the MusicPlayer singleton. The track stored by onMusicChanged is shared state: it gates
 * seeking, decides whether updateProgress shows real progress, and is the track toggled by the
 * favorite button. onViewCreated must bind all views before its first sync calls, since every
 * callback writes to them without null checks.
 */
package app.fragment;

import player.MusicPlayer;
import player.TimeFormat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import util.ColorUtil;
import util.ColorStates;

import theme.Theme;

import app.music.helper.FavoriteAnimator;

public class MainControlFragment2 extends base.BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarListener {

    private SeekBar seekBar;
    private ImageView playPauseButton, favoriteButton;
    private TextView currentTimeView, totalTimeView, titleView, artistView;

    /**
     * Last non-null track passed to onMusicChanged; stays null until one arrives, which keeps
     * seeking off and the progress display reset to zero.
     */
    private Music currentMusic;

    public static MainControlFragment2 newInstance() {
        MainControlFragment2 fragment = new MainControlFragment2();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only drags made by the user seek; progress set by updateProgress passes fromUser false and
     * does not loop back into the player. An id of -1 also blocks seeking. Progress is in the same
     * unit as getDuration, because onMusicChanged sets the bar's maximum from it.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && currentMusic != null && currentMusic.getId() != -1) {
            MusicPlayer.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Handles two theme tags from the layout and passes every other tag to the base class;
     * returning true marks the view as styled here.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("seekBar".equals(tag)) {
            // The track color depends on whether the theme is light, while the filled part and
            // thumb both take the theme color.
            int color = theme.isLight() ? 0x1A000000 : 0x4DFFFFFF;
            final SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(color, theme.getThemeColor(), 30));
            seekBar.setThumbColor(theme.getThemeColor());
            return true;
        } else if ("mainControlFavorite".equals(tag)) {
            // Favorite tint is a color state list built from the theme icon color and one fixed
            // color, so it can react to the selected flag that onMusicChanged sets from
            // isFavorite.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStates.createStateList(theme.getIconColor(), 0xFFFF5A5A));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        seekBar = (SeekBar) view.findViewById(R.id.main_control_progress);
        seekBar.setOnSeekBarChangeListener(this);
        favoriteButton = (ImageView) view.findViewById(R.id.main_control_favorite);
        playPauseButton = (ImageView) view.findViewById(R.id.main_control_play_pause);
        titleView = (TextView) view.findViewById(R.id.main_control_title);
        artistView = (TextView) view.findViewById(R.id.main_control_artist);
        currentTimeView = (TextView) view.findViewById(R.id.main_control_curr_time);
        totalTimeView = (TextView) view.findViewById(R.id.main_control_total_time);

        playPauseButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        view.findViewById(R.id.main_control_previous).setOnClickListener(this);
        view.findViewById(R.id.main_control_next).setOnClickListener(this);
        // A tap on the bar's background falls through to the default branch of onClick and opens
        // the full player screen.
        view.setOnClickListener(this);

        // These sync calls come after every view lookup because both write to the views without
        // null checks.
        setPlaying(MusicPlayer.getInstance().isPlaying());
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    /**
     * With no track or a non-seekable one, the bar and elapsed time are reset to zero and the
     * maximum becomes 100. Otherwise the elapsed text always updates, but the thumb is left alone
     * while pressed so playback ticks don't pull it away from the user's finger.
     */
    @Override
    public void updateProgress(int progress) {
        if (currentMusic == null || !currentMusic.isSeekable()) {
            seekBar.setProgress(0);
            seekBar.setMax(100);
            currentTimeView.setText(TimeFormat.formatDuration(0L));

        } else {
            if (!seekBar.isPressed()) {
                seekBar.setProgress(progress);
            }
            currentTimeView.setText(TimeFormat.formatDuration(progress));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_control_favorite:
                // Animates only when toggleFavorite returns true; with no track yet, currentMusic
                // is null when passed in.
                if (MusicPlayer.getInstance().toggleFavorite(currentMusic)) {
                    FavoriteAnimator.getInstance().animate(v);
                }
                break;
            case R.id.main_control_next:
                MusicPlayer.getInstance().next();
                break;
            case R.id.main_control_play_pause:
                MusicPlayer.getInstance().playPause();
                break;
            case R.id.main_control_previous:
                MusicPlayer.getInstance().previous();
                break;
            default:
                AndroidUtil.start(activity, MusicPlayActivity.class);
                break;
        }
    }

    /**
     * Refreshes the progress display from the player's current position whenever the fragment
     * comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateProgress(MusicPlayer.getInstance().getPosition());
    }

    /**
     * A null track is ignored, so the previous title, times and currentMusic stay on screen. The
     * maximum is set before the progress is reset, and a non-seekable track gets a disabled bar at
     * zero. currentMusic is assigned last, after the views already show the new track.
     */
    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            seekBar.setMax(music.getDuration());
            totalTimeView.setText(TimeFormat.formatDuration(music.getDuration()));
            if (!music.isSeekable()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
            } else {
                seekBar.setEnabled(true);
            }
            favoriteButton.setSelected(music.isFavorite());
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            currentMusic = music;
        }
    }
}
