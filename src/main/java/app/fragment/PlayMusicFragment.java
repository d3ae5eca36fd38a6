/*
 * Drives the now-playing screen: it binds title, artist, elapsed and total time, the seek bar, and
 * the play/pause, loop, shuffle, favorite and tempo controls, and forwards their taps to the
 * MusicPlayer singleton. State arrives through the overridden hooks onMusicChanged,
 * updateProgress, setPlaying, updateModeButtons and onEvent, which all write into views looked up
 * in onViewCreated, so they must not run before it. The last Music passed to onMusicChanged is
 * kept in a field and reused by click handlers and duration updates. Seeking is split between
 * onProgressChanged, which seeks only for user changes, and the touch tracking callbacks, which
 * pause and resume the host activity's periodic progress updates during a drag.
 */
package app.fragment;

import player.TimeFormat;
import player.TempoManager;
import player.MusicPlayer;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.player.music.equalizer.musicplayer.R;

import base.BaseFragment;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CornerImageView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.square.SquareCornerHelper;
import com.prisario.music.view.square.SquareHelper;
import com.lb.library.AndroidUtil;

import equalizer.ConfigManager;

import app.event.MusicChangedEvent;

import image.ImageUtil;

import app.image.ImageLoader;

import equalizer.effect.ThemeChangedEvent;

import playmode.PlayModes;
import playmode.PlayQueue;

import theme.Theme;

import util.TaskExecutor;
import util.MusicUtil;
import util.ColorUtil;
import util.ColorStates;
import util.DensityUtil;
import util.ViewUtil;

import app.dialog.TempoDialog;

import app.music.helper.FavoriteAnimator;
import app.music.helper.MusicPreferences;

import data.AsyncRunner;
import data.MusicLibrary;

public class PlayMusicFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar progressBar;
    private ImageView playPauseButton;
    private ImageView loopButton;
    private ImageView randomButton;
    private CornerImageView albumImage;
    private TextView titleView;
    private TextView artistView;
    /**
     * Last track given to onMusicChanged; null until then. onEvent compares against it, and the
     * favorite, artist and long-press handlers act on it.
     */
    private Music music;
    private ImageView favoriteButton;
    private ImageView tempoButton;

    /**
     * 查询当前音乐艺人对应的歌曲集合，并在主线程中打开。
     */
    private void openArtistAlbums(Music music) {
        // Runs inside the AsyncRunner task queued by the artist click. The found set is captured
        // in the lambda, so the posted task opens exactly the set looked up here.
        MusicSet artistSet = MusicLibrary.getInstance().getMusicSet(MusicSet.ARTIST, music.getArtist());
        TaskExecutor.getInstance().post(() -> openAlbumMusic(artistSet));
    }

    /**
     * 打开指定的歌曲集合页面。
     */
    private void openAlbumMusic(MusicSet albumSet) {
        ActivityAlbumMusic.openDetail(activity, albumSet, false, false);
    }

    /**
     * 同步进度条到播放器当前进度。
     */
    private void syncProgress() {
        // Posted from onStartTrackingTouch. Once periodic updates are switched off, this snaps the
        // bar to the player's real position, so the drag starts from the true playback point.
        progressBar.setProgress(MusicPlayer.getInstance().getPosition());
    }

    /**
     * 长按专辑封面时，若封面已有图片则打开专辑封面保存页。
     */
    private boolean openAlbumEditor(View view) {
        // Returning false leaves the long press unconsumed when the cover has no image, so nothing
        // opens for a placeholder cover.
        if (ImageUtil.hasImage(albumImage)) {
            ActivityAlbumSave.open(activity, albumImage, music);
            return true;
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeking only when fromUser is set keeps the fragment's own setProgress calls
        // (updateProgress, syncProgress, onMusicChanged) from feeding back into the player as
        // seeks.
        if (fromUser) {
            MusicPlayer.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Theming is chosen by the view's tag string. Each handled tag returns true to mark the
        // view as done, and any other tag falls through to the base class at the end.
        if ("seekBar".equals(tag)) {
            // Corner radius of the progress drawable: 8 dp converted to pixels for this screen's
            // density. The track color is fixed, while the filled part and the thumb follow the
            // theme color.
            int radius = DensityUtil.dp2px(activity, 8f);
            ((SeekBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(0x33ffffff, theme.getThemeColor(),
                    radius));
            ((SeekBar) view).setThumbColor(theme.getThemeColor());
            return true;
        }
        if ("modeButton".equals(tag)) {
            ViewUtil.setBackground(view, ColorUtil.createBackground(
                    Color.TRANSPARENT, theme.getRippleColor()));
            // The loop and shuffle buttons get a state list of two fixed colors, so their look
            // follows the selected state set in updateModeButtons rather than the theme.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStates.createStateList(
                    0x4dffffff, 0xffffffff));
            return true;
        }
        if ("playPauseBackground".equals(tag)) {
            ViewUtil.setBackground(view,
                    ColorUtil.createBackground(theme.getThemeColor(), theme.getRippleColor()));
            return true;
        }
        if ("playFavorite".equals(tag)) {
            ViewUtil.setBackground(view, ColorUtil.createBackground(
                    Color.TRANSPARENT, theme.getRippleColor()));
            ((ImageView) view).setImageDrawable(ColorStates.createStateDrawable(activity,
                    new int[]{R.drawable.vector_favorite, R.drawable.vector_favorite_select}));
            return true;
        }
        if ("tempoButton".equals(tag)) {
            // The tint state list makes the tempo icon follow the selected flag that onEvent sets
            // when speed or pitch has moved.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStates.createStateList(0xffffffff, theme.getThemeColor()));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_music;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater layoutInflater, Bundle bundle) {
        albumImage = (CornerImageView) view.findViewById(R.id.music_play_album);
        albumImage.setSquare(new SquareCornerHelper(SquareHelper.TYPE_SMALLER));
        albumImage.setOnLongClickListener(this::openAlbumEditor);
        tempoButton = view.findViewById(R.id.music_play_tempo);
        // The tempo control is offered only from Android M upward. On older versions it is hidden
        // and gets no click listener, although the field is still assigned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tempoButton.setVisibility(View.VISIBLE);
            tempoButton.setOnClickListener(this);
            // Feeds the current tempo state through onEvent so the button starts out selected or
            // not before any tempo event arrives.
            onEvent(TempoManager.getTempoEvent());
        } else {
            tempoButton.setVisibility(View.GONE);
        }
        titleView = (TextView) view.findViewById(R.id.music_play_title);
        artistView = (TextView) view.findViewById(R.id.music_play_artist);
        artistView.setOnClickListener(this);
        currentTimeView = (TextView) view.findViewById(R.id.music_play_curr_time);
        totalTimeView = (TextView) view.findViewById(R.id.music_play_total_time);
        progressBar = (SeekBar) view.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);
        playPauseButton = (ImageView) view.findViewById(R.id.control_play_pause);
        favoriteButton = (ImageView) view.findViewById(R.id.music_play_favorite);
        randomButton = (ImageView) view.findViewById(R.id.control_mode_random);
        loopButton = (ImageView) view.findViewById(R.id.control_mode_loop);
        loopButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        view.findViewById(R.id.control_previous).setOnClickListener(this);
        view.findViewById(R.id.control_next).setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        view.findViewById(R.id.music_play_equalizer).setOnClickListener(this);
        // Forward and backward seek buttons depend on the "show_forward_backward" preference,
        // which defaults to false. When it is off, both buttons are hidden and never get
        // listeners, so their onClick branches cannot fire.
        if (MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView forward = (ImageView) view.findViewById(R.id.control_forward);
            forward.setImageResource(TimeFormat.getForwardIcon());
            forward.setOnClickListener(this);
            ImageView backward = (ImageView) view.findViewById(R.id.control_backward);
            backward.setImageResource(TimeFormat.getBackwardIcon());
            backward.setOnClickListener(this);
        } else {
            view.findViewById(R.id.control_forward).setVisibility(View.GONE);
            view.findViewById(R.id.control_backward).setVisibility(View.GONE);
        }
        // Initial sync from the player, so the controls are correct before the first callback from
        // the host.
        updateModeButtons();
        setPlaying(MusicPlayer.getInstance().isPlaying());
        onEvent(new ThemeChangedEvent(ConfigManager.getInstance().getEffectGroup()));
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onEvent(Object event) {
        // Only a change for the track currently shown is applied. It refreshes the bar's maximum
        // and the total time, but leaves the current position alone.
        if (event instanceof MusicChangedEvent) {
            Music changedMusic = ((MusicChangedEvent) event).getMusic();
            if (MusicUtil.isEqual(changedMusic, music)) {
                progressBar.setMax(changedMusic.getDuration());
                totalTimeView.setText(TimeFormat.format(changedMusic.getDuration()));
            }
        } else if (event instanceof TempoManager.TempoEvent) {
            TempoManager.TempoEvent tempoEvent = (TempoManager.TempoEvent) event;
            if (tempoButton != null) {
                // Selected when speed or pitch differs from 0.5 by more than 0.001. The tolerance
                // absorbs float rounding, so a speed of 0.5004 still counts as unchanged, while
                // 0.52 counts as changed.
                boolean tempoChanged = Math.abs(tempoEvent.getSpeed() - 0.5f) > 0.001f || Math.abs(tempoEvent.getPitch() - 0.5f) > 0.001f;
                tempoButton.setSelected(tempoChanged);
            }
        }
    }

    @Override
    public void updateModeButtons() {
        // The icons are taken from the current play mode. Shuffle is highlighted only when random
        // mode equals RANDOM_ON, while loop is always shown selected, so its icon alone carries
        // the mode.
        PlayQueue<Music> playQueue = MusicPlayer.getInstance().getPlayMode();
        randomButton.setImageResource(PlayModes.getShuffleIcon(playQueue));
        randomButton.setSelected(playQueue.getRandomMode() == PlayQueue.RANDOM_ON);
        loopButton.setImageResource(PlayModes.getLoopIcon(playQueue));
        loopButton.setSelected(true);
    }

    @Override
    public void updateProgress(int progress) {
        // While the user is pressing the bar, the thumb is not moved, so it stays under the
        // finger. The time text still follows the player.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
        currentTimeView.setText(TimeFormat.format(progress));
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Each id handled here needs a matching setOnClickListener(this) in
        // onViewCreated, or its branch is dead.
        int id = view.getId();
        if (id == R.id.control_previous) {
            MusicPlayer.getInstance().previous();
        } else if (id == R.id.control_backward) {
            MusicPlayer.getInstance().seekBy(TimeFormat.getBackwardStep(), false);
        } else if (id == R.id.control_forward) {
            MusicPlayer.getInstance().seekBy(TimeFormat.getForwardStep(), false);
        } else if (id == R.id.control_next) {
            MusicPlayer.getInstance().next();
        } else if (id == R.id.control_mode_loop) {
            MusicPlayer.getInstance().setPlayMode(PlayModes.nextLoopMode());
        } else if (id == R.id.control_mode_random) {
            MusicPlayer.getInstance().setPlayMode(PlayModes.nextShuffleMode());
        } else if (id == R.id.control_play_pause) {
            MusicPlayer.getInstance().playPause();
        } else if (id == R.id.music_play_tempo) {
            new TempoDialog().show(getHostFragmentManager(), null);
        } else if (id == R.id.music_play_equalizer) {
            AndroidUtil.start(activity, ActivityEqualizer.class);
        } else if (id == R.id.music_play_favorite) {
            // The heart animation plays only when toggleFavorite returns true.
            if (MusicPlayer.getInstance().toggleFavorite(music)) {
                FavoriteAnimator.getInstance().play(view);
            }
        } else if (id == R.id.music_play_artist) {
            // A local copy keeps the background task on the track that was shown at click time,
            // even if onMusicChanged replaces the field before the task runs.
            Music current = music;
            if (current != null && current.hasArtist()) {
                AsyncRunner.execute(() -> openArtistAlbums(current));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the player's position on resume so the bar and the elapsed time are correct
        // when the screen comes back.
        updateProgress(MusicPlayer.getInstance().getPosition());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ((MusicPlayActivity) activity).setProgressUpdateEnabled(false);
        seekBar.post(this::syncProgress);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ((MusicPlayActivity) activity).setProgressUpdateEnabled(true);
    }

    @Override
    public void onMusicChanged(Music music) {
        // Computed before the field is overwritten. The same track arriving again, for example
        // with refreshed details, keeps the current progress; a different track resets it to 0.
        boolean isSame = MusicUtil.isEqual(this.music, music);
        this.music = music;
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        totalTimeView.setText(TimeFormat.format(music.getDuration()));
        if (!isSame) {
            progressBar.setProgress(0);
            // A track whose id is -1 gets a disabled bar, so it cannot be seeked.
            progressBar.setEnabled(music.getId() != -1);
            currentTimeView.setText(TimeFormat.format(0L));
        }
        // The maximum is set every time, even for the same track, so a corrected duration still
        // reaches the bar.
        progressBar.setMax(music.getDuration());
        favoriteButton.setSelected(music.isFavorite());
        ImageLoader.loadMusicArtNoFade(albumImage, music, R.drawable.vector_default_music_2);
    }
}
