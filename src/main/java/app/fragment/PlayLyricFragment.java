/*
 * Builds the lyric page of the player screen: title, artist, elapsed and total time, a seek bar, a
 * play/pause button and an inline lyric view. The lyric view uses the same
 * preference-and-presenter pipeline as the full-screen lyric page. updateProgress pushes the
 * playback time to the bar, the time label and the lyrics. A user drag on the bar seeks the player
 * and disables the host activity's pager scrolling while the finger is down. Tapping lyrics, the
 * lyric view's touch handlers and the seek callbacks cast the context to MusicPlayActivity, so the
 * fragment must be hosted by that activity.
 */
package app.fragment;

import player.MusicPlayer;
import player.TimeFormat;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.player.music.equalizer.musicplayer.R;

import app.dialog.LrcSearchDialog;
import app.dialog.LyricSettingDialog;
import app.music.helper.MusicPreferences;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import event.PlayerRefreshEvent;

import util.ColorUtil;
import util.DensityUtil;
import util.MusicUtil;
import util.ToastUtil;
import util.ViewUtil;

import base.BaseFragment;

import lyric.LyricHelper;
import lyric.LyricPresenter;
import lyric.MusicEvent;

import theme.Theme;

import listener.SingleClickListener;

public class PlayLyricFragment extends BaseFragment implements SeekBar.OnSeekBarListener {

  private LyricView lyricView;

  private LyricPresenter lyricPresenter;

  private TextView titleView;

  private TextView artistView;

  private TextView currentTimeView;

  private TextView totalTimeView;

  private SeekBar progressBar;

  private ImageView playPauseButton;

  /**
   * Compared against each new track in onMusicChanged to decide whether the progress display is
   * reset.
   */
  private Music currentMusic;

  private static void onPlayPauseClicked(View v) {
    MusicPlayer.getInstance().playPause();
  }

  private void onSearchClicked(View v) {
    // An id of -1 counts as no real track. Search then only shows a toast, and onMusicChanged
    // disables the seek bar for such a track.
    if (currentMusic != null && currentMusic.getId() != -1) {
      LrcSearchDialog.newInstance(currentMusic).show(getHostFragmentManager(), null);
    } else {
      ToastUtil.show(context, R.string.no_music_enqueue);
    }
  }

  private void onSettingsClicked(View v) {
    // The dialog is told whether the loaded lyrics are timed.
    LyricSettingDialog.show(context, lyricPresenter.isLyricTimed());
  }

  /**
   * Moves the bar to the player's actual position.
   */
  private void syncProgress() {
    progressBar.setProgress(MusicPlayer.getInstance().getProgress());
  }

  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only user-flagged changes seek, so the setProgress calls in updateProgress and
    // onMusicChanged do not feed back into the player.
    if (fromUser) {
      MusicPlayer.getInstance().seekTo(progress, false);
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_play_lyric;
  }

  @Override protected void onViewCreated(View root, LayoutInflater inflater, Bundle savedInstanceState) {

    lyricView = root.findViewById(R.id.full_lyric_view);
    lyricView.setOnClickListener(new SingleClickListener() {
      @Override protected void onSingleClick(View view) {
        // The full-screen page is opened only when the view holds lyrics, so tapping an empty
        // lyric area does nothing.
        if (lyricView.hasLyric()) {
          ((MusicPlayActivity) context).openFullLyric();
        }
      }
    });
    lyricPresenter = new LyricPresenter(context, lyricView);
    lyricPresenter.setEnabled(true);

    titleView = root.findViewById(R.id.music_play_title);
    artistView = root.findViewById(R.id.music_play_artist);
    currentTimeView = root.findViewById(R.id.music_play_curr_time);
    totalTimeView = root.findViewById(R.id.music_play_total_time);

    progressBar = root.findViewById(R.id.music_play_progress);
    progressBar.setOnSeekBarChangeListener(this);

    playPauseButton = root.findViewById(R.id.control_play_pause);
    playPauseButton.setOnClickListener(v -> onPlayPauseClicked(v));

    root.findViewById(R.id.music_play_lyric_search).setOnClickListener(v -> onSearchClicked(v));
    root.findViewById(R.id.music_play_lyric_setting).setOnClickListener(v -> onSettingsClicked(v));

    // Pushes the saved preferences through a synthesized event, as the full-screen page does. The
    // play state is synced right after.
    applyLyricSettings(new PlayerRefreshEvent(true, true, false, true, true));
    setPlaying(MusicPlayer.getInstance().isPlaying());
  }

  @Override public boolean applyTheme(Theme theme, Object tag, View view) {
    if ("LyricView".equals(tag)) {
      LyricView lyricView = (LyricView) view;
      lyricView.setCurrentTextColor(theme.getThemeColor());
      lyricView.setNormalTextColor(0x99FFFFFF);
      return true;
    } else if ("seekBar".equals(tag)) {
      // The progress track has an 8 dp corner radius.
      int radius = DensityUtil.dp2px(context, 8.0f);
      SeekBar progressBar = (SeekBar) view;
      progressBar.setProgressDrawable(ColorUtil.createProgressDrawable(0x33FFFFFF, theme.getThemeColor(), radius));
      progressBar.setThumbColor(theme.getThemeColor());
      return true;
    } else if ("playPauseBackground".equals(tag)) {
      // Both colors of the play/pause background come from the theme color.
      ViewUtil.setBackground(view, ColorUtil.createBackground(theme.getThemeColor(), theme.getThemeColor()));
      return true;
    }
    return super.applyTheme(theme, tag, view);
  }

  @Override public void setPlaying(boolean active) {
    // The button's selected state mirrors playback, so its drawable can switch between play and
    // pause.
    playPauseButton.setSelected(active);
    lyricPresenter.setActive(active);
  }

  @Override public void onEvent(Object event) {
    super.onEvent(event);
    if (event instanceof PlayerRefreshEvent) {
      applyLyricSettings((PlayerRefreshEvent) event);
    } else if (event instanceof MusicEvent) {
      Music music = ((MusicEvent) event).getMusic();
      if (MusicUtil.isEqual(currentMusic, music)) {
        lyricView.setTimeOffset(music.getLrcOffset());
      }
    }
  }

  public void applyLyricSettings(PlayerRefreshEvent event) {
    if (lyricView != null) {
      if (event.isTextSizeChanged()) {
        lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
      }
      if (event.isColorChanged()) {
        lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
      }
      if (event.isAlignChanged()) {
        // The same stored value drives both the lyric alignment and the title and artist alignment
        // below.
        int align = MusicPreferences.getInstance().getInt("lyric_align", 0);
        lyricView.setTextAlign(align);
        // Title and artist follow the lyric alignment: 0 = left, 2 = right, otherwise centered.
        if (align == 0) {
          titleView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
          titleView.setGravity(Gravity.START);
          artistView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
          artistView.setGravity(Gravity.START);
        } else if (align == 2) {
          titleView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
          titleView.setGravity(Gravity.END);
          artistView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
          artistView.setGravity(Gravity.END);
        } else {
          titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
          titleView.setGravity(Gravity.CENTER_HORIZONTAL);
          artistView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
          artistView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
      }
      if (event.isStyleChanged()) {
        int style = MusicPreferences.getInstance().getInt("lyric_style", 0);
        lyricView.setTextTypeface(style);
      }
    }
    if (lyricPresenter != null) {
      lyricPresenter.apply(event);
    }
  }

  @Override public void updateProgress(int time) {
    // While the user holds the bar, its thumb is left where the finger put it. The time label and
    // the lyrics still follow playback. For example, with the thumb held at 60000 and playback at
    // 30000, the bar stays at 60000.
    if (!progressBar.isPressed()) {
      progressBar.setProgress(time);
    }
    currentTimeView.setText(TimeFormat.formatTime(time));
    lyricView.setCurrentTime(time);
  }

  @Override public void onPause() {
    super.onPause();
    lyricPresenter.setRunning(false);
  }

  @Override public void onResume() {
    super.onResume();
    lyricPresenter.setRunning(true);
    updateProgress(MusicPlayer.getInstance().getProgress());
  }

  @Override public void onMusicChanged(Music music) {
    // Must be computed before currentMusic is overwritten on the next line.
    boolean sameMusic = MusicUtil.isEqual(currentMusic, music);
    currentMusic = music;

    // Title, artist and total time refresh on every call, even for the same track.
    titleView.setText(music.getTitle());
    artistView.setText(music.getArtist());
    totalTimeView.setText(TimeFormat.formatTime(music.getDuration()));

    // A new track resets the bar and the label to zero, and re-enables seeking unless its id is
    // -1. A repeat notification for the same track keeps the current position.
    if (!sameMusic) {
      progressBar.setProgress(0);
      progressBar.setEnabled(music.getId() != -1);
      currentTimeView.setText(TimeFormat.formatTime(0));
    }
    // The maximum is set on every call, so a changed duration for the same track is picked up.
    progressBar.setMax(music.getDuration());

    LyricHelper.bindMusic(lyricView, music);
  }

  @Override public void onStartTrackingTouch(SeekBar seekBar) {
    ((MusicPlayActivity) context).setPagerScrollable(false);
    // On the next message-loop pass, the bar is set to the player's current position.
    seekBar.post(() -> syncProgress());
  }

  @Override public void onStopTrackingTouch(SeekBar seekBar) {
    ((MusicPlayActivity) context).setPagerScrollable(true);
  }
}
