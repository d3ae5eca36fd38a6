/*
 * Shows the current track's lyrics full-screen, drawing them in a LyricView that a LyricPresenter
 * drives. onViewCreated builds the presenter and pushes the stored lyric preferences, so it must
 * run before setPlaying, updateProgress, onPause or onResume, which use the view and presenter
 * without null checks. Later preference changes arrive as PlayerRefreshEvent through onEvent. A
 * MusicEvent only updates the lyric time offset when it concerns the track last passed to
 * onMusicChanged.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import audio.player.music.equalizer.musicplayer.R;

import player.MusicPlayer;
import app.music.helper.MusicPreferences;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import event.PlayerRefreshEvent;

import util.MusicUtil;

import base.BaseFragment;

import lyric.LyricHelper;
import lyric.LyricPresenter;
import lyric.MusicEvent;

import theme.Theme;

public class FullLyricFragment extends BaseFragment {
  private LyricView lyricView;
  private LyricPresenter lyricPresenter;

  /**
   * Last track given to onMusicChanged; it stays null until then. onEvent compares incoming
   * MusicEvents against it.
   */
  private Music currentMusic;

  private void onBackClicked(View v) {
    onBackPressed();
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_play_full_lyric;
  }

  @Override protected void onViewCreated(View root, LayoutInflater inflater, Bundle savedInstanceState) {

    root.findViewById(R.id.full_lyric_back).setOnClickListener((view) -> onBackClicked(view));
    lyricView = root.findViewById(R.id.full_lyric_view);
    lyricPresenter = new LyricPresenter(context, lyricView);
    lyricPresenter.setEnabled(true);
    // Every preference is pushed through a synthesized event, so the view matches saved settings
    // before any real refresh event arrives. The view and presenter are already assigned here, so
    // the null guards in applyLyricSettings pass.
    applyLyricSettings(new PlayerRefreshEvent(true, true, false, true, true));
    // The fragment may open mid-playback, so the presenter starts in the player's current play
    // state.
    setPlaying(MusicPlayer.getInstance().isPlaying());
  }

  @Override public boolean applyTheme(Theme theme, Object tag, View view) {
    // This branch returns true without calling super, so the base handler never themes the lyric
    // view.
    if ("LyricView".equals(tag)) {
      LyricView lyricView = (LyricView) view;
      lyricView.setCurrentTextColor(theme.getThemeColor());
      lyricView.setNormalTextColor(0x99FFFFFF);
      return true;
    }
    return super.applyTheme(theme, tag, view);
  }

  @Override public void setPlaying(boolean active) {
    lyricPresenter.setActive(active);
  }

  @Override public void onEvent(Object event) {
    super.onEvent(event);
    if (event instanceof PlayerRefreshEvent) {
      applyLyricSettings((PlayerRefreshEvent) event);
    } else if (event instanceof MusicEvent) {
      Music music = ((MusicEvent) event).getMusic();
      // Offset changes for any other track are ignored, so editing another song's offset can't
      // shift these lyrics.
      if (MusicUtil.isEqual(currentMusic, music)) {
        lyricView.setTimeOffset(music.getLrcOffset());
      }
    }
  }

  /**
   * Each flag re-reads only its own preference. The presenter receives the whole event. The null
   * guards cover public calls made before onViewCreated.
   */
  public void applyLyricSettings(PlayerRefreshEvent event) {
    if (lyricView != null) {
      if (event.isTextSizeChanged()) {
        lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
      }
      if (event.isColorChanged()) {
        lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
      }
      if (event.isAlignChanged()) {
        int align = MusicPreferences.getInstance().getInt("lyric_align", 0);
        lyricView.setTextAlign(align);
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
    lyricView.setCurrentTime(time);
  }

  @Override public void onPause() {
    super.onPause();
    // The presenter is stopped while the fragment is not resumed. onResume restarts it and jumps
    // the lyrics to the player's position, so they catch up after being hidden.
    lyricPresenter.setRunning(false);
  }

  @Override public void onResume() {
    super.onResume();
    lyricPresenter.setRunning(true);
    updateProgress(MusicPlayer.getInstance().getProgress());
  }

  @Override public void onMusicChanged(Music music) {
    currentMusic = music;
    // The lyrics loaded here replace the ones in the view.
    LyricHelper.bindMusic(lyricView, music);
  }
}
