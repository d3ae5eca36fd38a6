/*
 * Drives the bottom mini player: a looping pager of songs, a play/pause button, next and queue
 * buttons, and a progress bar. The pager shows either the active music set's songs or the play
 * list, chosen by inMusicSet, and refreshMusicList rebuilds it through runTask when the play list
 * changes or set mode flips. A user swipe maps the selected song to its index in the play list and
 * plays it. Player callbacks update the play state, the bar's maximum and progress, and the
 * current page. Swiping starts from a preference and then follows SwipeChangedEvent.
 */
package app.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ControlAdapter;
import base.BaseFragment;
import app.event.MusicChangedEvent;
import app.event.PlayListChangedEvent;
import app.event.SwipeChangedEvent;
import app.music.helper.MusicPreferences;
import player.MusicPlayer;
import player.TimeFormat;
import app.task.TaskHelper;
import theme.Theme;
import util.ColorUtil;
import util.MusicUtil;

public class MainControlFragment extends BaseFragment
    implements View.OnClickListener, LoopViewPager.OnPageChangeListener {

  private LoopViewPager pager;
  private ImageView playPauseButton;
  private ControlAdapter adapter;
  private SeekBar progressBar;
  /**
   * True when the pager shows the active music set rather than the play list. onQueueChanged
   * compares it with the player so that the list is rebuilt only when the mode flips.
   */
  private boolean inMusicSet;

  public static MainControlFragment newInstance() {
    return new MainControlFragment();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_main_control;
  }

  @Override
  public void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
    boolean swipeChangeSongs =
        MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
    inMusicSet = MusicPlayer.getInstance().getMusicSet().isActive();
    progressBar = contentView.findViewById(R.id.main_music_progress);
    playPauseButton = contentView.findViewById(R.id.main_control_play_pause);
    pager = contentView.findViewById(R.id.main_control_pager);
    adapter = new ControlAdapter(inflater);
    // The adapter and the pager both carry the swipe flag, and SwipeChangedEvent later updates
    // both together so they stay in step.
    adapter.setSwipeEnabled(swipeChangeSongs);
    pager.setAdapter(adapter);
    pager.addOnPageChangeListener(this);
    pager.setEnabled(swipeChangeSongs);
    playPauseButton.setOnClickListener(this);
    contentView.findViewById(R.id.main_control_play_next).setOnClickListener(this);
    contentView.findViewById(R.id.main_control_play_list).setOnClickListener(this);
    setPlaying(MusicPlayer.getInstance().isPlaying());
    refreshMusicList();
  }

  @Override
  public void setPlaying(boolean playing) {
    playPauseButton.setSelected(playing);
  }

  @Override
  public void onEvent(Object event) {
    super.onEvent(event);
    if (event instanceof MusicChangedEvent) {
      Music music = ((MusicChangedEvent) event).getMusic();
      // Sets the maximum only when the changed song is the one now playing, so events about other
      // songs leave the bar alone.
      if (MusicUtil.isEqual(music, MusicPlayer.getInstance().getCurrentMusic())) {
        progressBar.setMax(music.getDuration());
      }
    } else if (event instanceof PlayListChangedEvent) {
      refreshMusicList();
    } else if (event instanceof SwipeChangedEvent) {
      // Null until onViewCreated runs; pager and adapter are set together there.
      if (pager != null) {
        pager.setEnabled(((SwipeChangedEvent) event).isSwipeEnabled());
        adapter.setSwipeEnabled(((SwipeChangedEvent) event).isSwipeEnabled());
      }
    }
  }

  @Override
  public boolean applyTheme(Theme theme, Object data, View view) {
    if ("progressBar".equals(data)) {
      // The bar is drawn with a fixed translucent track, and the progress part uses the theme
      // color.
      Drawable drawable = ColorUtil.createProgressDrawable(0x33FFFFFF, theme.getThemeColor(), 0);
      ((SeekBar) view).setProgressDrawable(drawable);
      return true;
    } else if ("mainBottomControl".equals(data)) {
      view.setBackgroundColor(0x1A000000);
      return true;
    }
    return super.applyTheme(theme, data, view);
  }

  @Override
  public void refreshMusicList() {
    runTask(
        new TaskHelper.Task("updateMusicList") {
          @Override
          public void run() {
            // The songs are copied into a new list. If there are none, a single empty placeholder
            // is added so that the looping pager always has at least one page.
            List<Music> musics = new ArrayList<>();
            musics.addAll(
                inMusicSet
                    ? MusicPlayer.getInstance().getMusicSet().getMusics()
                    : MusicPlayer.getInstance().getPlayList(true));
            if (musics.isEmpty()) {
              musics.add(Music.getEmpty());
            }
            adapter.setMusics(musics);
          }
        },
        true);
  }

  @Override
  public void onQueueChanged() {
    boolean setActive = MusicPlayer.getInstance().getMusicSet().isActive();
    // Rebuilds only on a mode change. For example, if inMusicSet is false and a set becomes
    // active, the flag turns true and the list switches to the set's songs; otherwise nothing
    // happens.
    if (inMusicSet != setActive) {
      inMusicSet = setActive;
      refreshMusicList();
    }
  }

  @Override
  public void updateProgress(int progress) {
    progressBar.setProgress(progress);
  }

  @Override
  public void onClick(View v) {
    // Dispatches on the clicked view's id, and any other id is ignored.
    switch (v.getId()) {
      case R.id.main_control_play_pause:
        MusicPlayer.getInstance().playPause();
        break;
      case R.id.main_control_play_list:
        ActivityPlayQueue.start(activity);
        break;
      case R.id.main_control_play_next:
        MusicPlayer.getInstance().next();
        break;
    }
  }

  @Override
  public void onThemeChanged(Theme theme) {
    super.onThemeChanged(theme);
    // The theme can change before onViewCreated creates the adapter.
    if (adapter != null) {
      adapter.applyTheme(theme);
    }
  }

  @Override
  public void onMusicChanged(Music currentMusic) {
    // The maximum is set right away. The pager update runs as a task and reads the current song
    // from the player again rather than using the argument.
    progressBar.setMax(currentMusic.getDuration());
    runTask(
        new TaskHelper.Task("updateMusic") {
          @Override
          public void run() {
            adapter.updateCurrent(pager, MusicPlayer.getInstance().getCurrentMusic());
            adapter.refresh();
          }
        },
        true);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

  @Override
  public void onPageSelected(int position, boolean fromUser) {
    // Only an fromUser selection plays a song. The first swipe while in set mode also clears
    // the sliding-switch preference.
    if (fromUser) {
      if (adapter.isSetMode()) {
        MusicPreferences.getInstance().setSlidingSwitch(false);
        adapter.setSetMode(false);
      }
      // The index is looked up in the play list even when the pager is showing a music set's
      // songs, and play is then called with that index.
      int index =
          TimeFormat.indexOf(MusicPlayer.getInstance().getPlayList(true), adapter.getMusicAt(position));
      MusicPlayer.getInstance().play(null, index);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {}

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Starts the bar at the player's current progress once the view exists, instead of waiting for
    // the first updateProgress callback.
    updateProgress(MusicPlayer.getInstance().getProgress());
  }
}
