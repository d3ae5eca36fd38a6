/*
 * Runs the compact control on the play-queue screen: a looping song pager, a play/pause button and
 * a locate button that asks ActivityPlayQueue to jump to the current song. The list building,
 * set-mode tracking and swipe handling match the main control. This screen has no progress bar,
 * though, so updateProgress does nothing. Each refreshMusicList also moves the pager to the
 * current song and then schedules onMusicChanged.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.entity.Music;
import com.prisario.music.view.viewpager.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ControlAdapter;
import base.BaseFragment;
import app.event.PlayListChangedEvent;
import app.event.SwipeChangedEvent;
import app.music.helper.MusicPreferences;
import player.MusicPlayer;
import player.TimeFormat;
import app.task.TaskHelper;
import theme.Theme;

public class QueueControlFragment extends BaseFragment
    implements View.OnClickListener, LoopViewPager.OnPageChangeListener {
  private ImageView playPauseButton;
  private LoopViewPager pager;
  private ControlAdapter adapter;
  private boolean inMusicSet;
  /**
   * Kept as a field so that a SwipeChangedEvent arriving before the view exists still records the
   * latest value.
   */
  private boolean swipeChangeSongs;

  public static QueueControlFragment newInstance() {
    return new QueueControlFragment();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_queue_control;
  }

  @Override
  public void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
    swipeChangeSongs = MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
    inMusicSet = MusicPlayer.getInstance().getMusicSet().isActive();
    playPauseButton = contentView.findViewById(R.id.main_control_play_pause);
    pager = contentView.findViewById(R.id.main_control_pager);
    adapter = new ControlAdapter(inflater);
    adapter.setSwipeEnabled(swipeChangeSongs);
    pager.setAdapter(adapter);
    pager.addOnPageChangeListener(this);
    pager.setEnabled(swipeChangeSongs);
    playPauseButton.setOnClickListener(this);
    contentView.findViewById(R.id.main_control_location).setOnClickListener(this);
    // The list is loaded before the button state is set. Both calls run only after the pager and
    // adapter they use have been assigned above.
    refreshMusicList();
    setPlaying(MusicPlayer.getInstance().isPlaying());
  }

  @Override
  public void setPlaying(boolean playing) {
    playPauseButton.setSelected(playing);
  }

  @Override
  public void onEvent(Object event) {
    super.onEvent(event);
    if (event instanceof PlayListChangedEvent) {
      refreshMusicList();
    } else if (event instanceof SwipeChangedEvent) {
      swipeChangeSongs = ((SwipeChangedEvent) event).isSwipeEnabled();
      // pager and adapter are only created in onViewCreated. An event before then only updates the
      // flag, and onViewCreated reads the preference again anyway.
      if (pager != null) {
        pager.setEnabled(swipeChangeSongs);
        adapter.setSwipeEnabled(swipeChangeSongs);
      }
    }
  }

  @Override
  public void refreshMusicList() {
    MusicPlayer player = MusicPlayer.getInstance();
    runTask(
        new TaskHelper.Task("updateMusicList") {
          @Override
          public void run() {
            // Copies the chosen songs into a new list and adds an empty placeholder when there are
            // none, so the pager always has a page.
            List<Music> musicList = new ArrayList<>();
            musicList.addAll(
                inMusicSet
                    ? MusicPlayer.getInstance().getMusicSet().getMusics()
                    : MusicPlayer.getInstance().getPlayList(true));
            if (musicList.isEmpty()) {
              musicList.add(Music.getEmpty());
            }
            adapter.setMusics(musicList);
            // Right after the list is replaced, the pager is moved to the current song, because
            // the new list can place it at a different position.
            adapter.updateCurrent(pager, MusicPlayer.getInstance().getCurrentMusic());
            updateProgress(MusicPlayer.getInstance().getProgress());
          }
        },
        true);
    // Runs just after scheduling the list task, so a second task follows that applies the current
    // song again and refreshes the adapter.
    onMusicChanged(player.getCurrentMusic());
  }

  @Override
  public void onQueueChanged() {
    boolean setActive = MusicPlayer.getInstance().getMusicSet().isActive();
    // Rebuilds only when set mode has changed since the last check.
    if (inMusicSet != setActive) {
      inMusicSet = setActive;
      refreshMusicList();
    }
  }

  @Override
  public boolean applyTheme(Theme theme, Object data, View view) {
    // Only the bottom-control background gets a fixed translucent color here, and every other tag
    // goes to the base class.
    if ("mainBottomControl".equals(data)) {
      view.setBackgroundColor(0x1A000000);
      return true;
    }
    return super.applyTheme(theme, data, view);
  }

  // The queue control has no progress bar to update.
  @Override
  public void updateProgress(int progress) {}

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.main_control_location:
        {
          // Locating works only when the host is ActivityPlayQueue. In any other host, the click
          // does nothing.
          if (activity instanceof ActivityPlayQueue) {
            ((ActivityPlayQueue) activity).locateCurrent();
          }
          break;
        }
      case R.id.main_control_play_pause:
        {
          MusicPlayer.getInstance().playPause();
          break;
        }
    }
  }

  @Override
  public void onThemeChanged(Theme theme) {
    super.onThemeChanged(theme);
    // Refreshes the adapter so that the pages already shown are redrawn with the new theme.
    adapter.refresh();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

  @Override
  public void onPageSelected(int position, boolean fromUser) {
    // Only a selection from the user counts as a song change. The first such swipe in set mode also
    // turns the sliding-switch preference off and leaves set mode.
    if (fromUser) {
      if (adapter.isSetMode()) {
        MusicPreferences.getInstance().setSlidingSwitch(false);
        adapter.setSetMode(false);
      }
      // The song is found in the play list and played by that index, even if the pager is showing
      // a music set's songs.
      int index =
          TimeFormat.indexOf(MusicPlayer.getInstance().getPlayList(true), adapter.getMusicAt(position));
      MusicPlayer.getInstance().play(null, index);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {}

  @Override
  public void onMusicChanged(Music currentMusic) {
    runTask(
        new TaskHelper.Task("updateMusic") {
          @Override
          public void run() {
            // Reads the current song from the player instead of the argument, then refreshes the
            // adapter so the pages show the new state.
            adapter.updateCurrent(pager, MusicPlayer.getInstance().getCurrentMusic());
            adapter.refresh();
          }
        },
        true);
  }
}
