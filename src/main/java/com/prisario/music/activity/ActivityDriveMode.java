/*
 * Full-screen player controls for driving, kept in step with MusicPlayer; while the drive-warning
 * preference is on, start opens ActivityDriveRemind instead. initViews finds the views, lays out
 * the transport buttons according to the show_forward_backward preference and the screen
 * orientation, then reads the current track, play state, mode and position from the player.
 * onMusicChanged, setPlaying, updateModeButtons and updateProgress only redraw views, while
 * onClick and the seek bar send every user action back to MusicPlayer. readIntentExtras keeps the
 * screen on, onStart and onStop switch ShareUtil's active flag for this activity, and applyTheme
 * colours views by tag.
 */
package com.prisario.music.activity;

import player.MusicPlayer;
import player.TimeFormat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.image.ImageLoader;
import app.music.helper.FavoriteAnimator;
import app.music.helper.MusicPreferences;
import app.music.helper.ShareUtil;

import audio.player.music.equalizer.musicplayer.R;

import playmode.PlayModes;
import playmode.PlayQueue;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CircleProgressView;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import util.DensityUtil;
import util.ColorStates;
import util.ColorUtil;
import app.util.ObjectUtil;
import util.ScreenUtil;
import util.ToastUtil;
import util.ViewUtil;

import theme.Theme;

public class ActivityDriveMode extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarListener {
	private MaskImageView skinImage;
	private TextView titleView;
	private TextView artistView;
	private ImageView playPauseButton;
	private ImageView loopButton;
	private ImageView randomButton;
	private ImageView favoriteButton;
	private SeekBar progressBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Last track shown; onMusicChanged compares against it to decide whether to reset progress,
	 * and the favourite button acts on it.
	 */
	private Music currentMusic;

	public static void start(Context context) {
		// While this is true the reminder opens instead; ActivityDriveRemind turns it off on
		// confirm, so later calls come straight here.
		boolean showWarning = MusicPreferences.getInstance().isShowDriveWarning();
		Class<? extends BaseActivity> activity;
		if (showWarning) {
			activity = ActivityDriveRemind.class;
		} else {
			activity = ActivityDriveMode.class;
		}
		AndroidUtil.start(context, activity);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_drive_mode;
	}

	/**
	 * Converts dp for this screen: a size of 88 and padding of 24 give square 88dp buttons with
	 * 24dp on every side. When layout params are missing, only the padding is applied.
	 */
	private void setDpSizeAndPadding(View view, int buttonSize, int left, int top, int right, int bottom) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			params.width = params.height = DensityUtil.dp2px(ActivityDriveMode.this, buttonSize);
			view.setLayoutParams(params);
		}
		view.setPadding(DensityUtil.dp2px(this, left), DensityUtil.dp2px(this, top),
				DensityUtil.dp2px(this, right), DensityUtil.dp2px(this, bottom));
	}

	/**
	 * Same as setDpSizeAndPadding, but takes pixel values as they are, such as sizes read from
	 * dimension resources.
	 */
	private void setPixelSizeAndPadding(View view, int buttonSize, int left, int top, int right, int bottom) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			params.width = buttonSize;
			params.height = buttonSize;
			view.setLayoutParams(params);
		}
		view.setPadding(left, top, right, bottom);
	}

	@Override
	protected void initViews(View view, Bundle savedInstanceState) {
		skinImage = (MaskImageView) findViewById(R.id.skin_image);
		skinImage.setMaskColor(0x4D000000);
		titleView = (TextView) view.findViewById(R.id.drive_mode_title);
		artistView = (TextView) view.findViewById(R.id.drive_mode_artist);
		playPauseButton = (ImageView) view.findViewById(R.id.drive_mode_play_pause);
		loopButton = (ImageView) view.findViewById(R.id.drive_mode_loop);
		randomButton = (ImageView) view.findViewById(R.id.drive_mode_random);
		favoriteButton = (ImageView) view.findViewById(R.id.drive_mode_favorite);
		view.findViewById(R.id.drive_mode_close).setOnClickListener(this);
		view.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
		View previousView = view.findViewById(R.id.drive_mode_previous);
		previousView.setOnClickListener(this);
		View nextView = view.findViewById(R.id.drive_mode_next);
		nextView.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		loopButton.setOnClickListener(this);
		randomButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		progressBar = (SeekBar) view.findViewById(R.id.music_play_progress);
		progressBar.setOnSeekBarChangeListener(this);
		currentTimeView = (TextView) view.findViewById(R.id.music_play_curr_time);
		totalTimeView = (TextView) view.findViewById(R.id.music_play_total_time);
		ImageView previousButton = (ImageView) view.findViewById(R.id.drive_mode_previous);
		ImageView nextButton = (ImageView) view.findViewById(R.id.drive_mode_next);
		// The same preference decides the "controlButton" background in applyTheme, so the
		// layout and the theming stay consistent.
		boolean isForwardBackward = MusicPreferences.getInstance().getBoolean("show_forward_backward", false);
		if (isForwardBackward) {
			ImageView forward = (ImageView) view.findViewById(R.id.drive_mode_forward);
			forward.setImageResource(TimeFormat.getForwardIcon());
			forward.setOnClickListener(this);
			ImageView backward = (ImageView) view.findViewById(R.id.drive_mode_backward);
			backward.setImageResource(TimeFormat.getBackwardIcon());
			backward.setOnClickListener(this);
		} else {
			view.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
			view.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);
			// Without forward/backward buttons the remaining controls are enlarged
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Portrait uses fixed dp values: 88dp buttons with 24dp padding on each side.
				setDpSizeAndPadding(previousView, 88, 24, 24, 24, 24);
				setDpSizeAndPadding(playPauseButton, 88, 24, 24, 24, 24);
				setDpSizeAndPadding(nextView, 88, 24, 24, 24, 24);
			} else {
				// Landscape reads the size and padding already in pixels, so
				// setPixelSizeAndPadding applies them without conversion.
				int buttonSize = getResources().getDimensionPixelSize(R.dimen.dirve_buttom_landspace_size);
				int padding = getResources().getDimensionPixelSize(R.dimen.drive_buttom_landspace_padding);
				setPixelSizeAndPadding(previousView, buttonSize, padding, padding, padding, padding);
				setPixelSizeAndPadding(playPauseButton, buttonSize, padding, padding, padding, padding);
				setPixelSizeAndPadding(nextView, buttonSize, padding, padding, padding, padding);
			}
			// These tags are set only in the compact layout without forward/backward buttons.
			previousView.setTag("previousView");
			nextView.setTag("nextView");
		}
		// Initial sync with the player; these calls write to the views found above, so they must
		// come last.
		onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
		setPlaying(MusicPlayer.getInstance().isPlaying());
		updateModeButtons();
		updateProgress(MusicPlayer.getInstance().getPosition());
	}


	@Override
	protected boolean readIntentExtras(Bundle savedInstanceState) {
		// Called before super.readIntentExtras, so the flag is set before the base setup continues.
		ScreenUtil.keepScreenOn(this);
		return super.readIntentExtras(savedInstanceState);
	}

	@Override
	public void onMusicChanged(Music music) {
		// ObjectUtil.equals decides whether this is a new track, and only a new one resets the bar
		// and elapsed time to 0, so repeated calls for the same track keep the position. music
		// must not be null, because its fields are read directly.
		boolean sameSong = ObjectUtil.equals(currentMusic, music);
		currentMusic = music;
		titleView.setText(music.getTitle());
		artistView.setText(music.getArtist());
		favoriteButton.setSelected(music.isFavorite());
		if (!sameSong) {
			progressBar.setProgress(0);
			currentTimeView.setText(TimeFormat.formatTime(0L));
		}
		totalTimeView.setText(TimeFormat.formatTime(music.getDuration()));
		// The bar range is the track duration, in the same units that updateProgress and seekTo
		// use.
		progressBar.setMax(music.getDuration());
		// Seeking is disabled for a track with id -1; the favourite button separately requires an
		// id above 0.
		progressBar.setEnabled(music.getId() != -1);
		ImageLoader.loadMusicArt(skinImage, music, R.drawable.default_skin);
	}

	@Override
	public void updateModeButtons() {
		PlayQueue<Music> playMode = MusicPlayer.getInstance().getPlayMode();
		randomButton.setImageResource(PlayModes.getShuffleIcon(playMode));
		// The random button shows as selected only while the random mode is on. The loop button is
		// always selected.
		randomButton.setSelected(playMode.getRandomMode() == PlayQueue.RANDOM_ON);
		loopButton.setImageResource(PlayModes.getLoopIcon(playMode));
		loopButton.setSelected(true);
	}

	@Override
	public void updateProgress(int position) {
		currentTimeView.setText(TimeFormat.formatTime(position));
		// The bar is not moved while the user presses it, so the thumb stays under the finger; the
		// elapsed time text still follows the player.
		if (!progressBar.isPressed()) {
			progressBar.setProgress(position);
		}
	}

	@Override
	public void setPlaying(boolean playing) {
		playPauseButton.setSelected(playing);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.drive_mode_close:
				onBackPressed();
				break;
			case R.id.drive_mode_play_pause:
				MusicPlayer.getInstance().playPause();
				break;
			case R.id.drive_mode_previous:
				MusicPlayer.getInstance().previous();
				break;
			case R.id.drive_mode_next:
				MusicPlayer.getInstance().next();
				break;
			case R.id.drive_mode_backward: {
				// Step sizes come from TimeFormat, the same source as the forward and backward
				// icons set in initViews.
				int backward = TimeFormat.getBackwardStep();
				MusicPlayer.getInstance().seekBy(backward, false);
			}
			break;
			case R.id.drive_mode_forward: {
				int forward = TimeFormat.getForwardStep();
				MusicPlayer.getInstance().seekBy(forward, false);
			}
			break;
			case R.id.drive_mode_loop: {
				// Loop and random each ask PlayModes for the next mode and hand it to the player;
				// this handler does not change the buttons, because updateModeButtons redraws them
				// from the player's mode.
				PlayQueue value = PlayModes.nextLoopMode();
				MusicPlayer.getInstance().setPlayMode(value);
			}
			break;
			case R.id.drive_mode_random: {
				PlayQueue value = PlayModes.nextShuffleMode();
				MusicPlayer.getInstance().setPlayMode(value);
			}
			break;
			case R.id.drive_mode_queue:
				ActivityPlayQueue.start(this);
				break;
			case R.id.drive_mode_favorite:
				// With no track, or an id of 0 or below, nothing is toggled and a toast shows
				// instead; otherwise the button animates and the player toggles the favourite.
				if (currentMusic != null && currentMusic.getId() > 0) {
					FavoriteAnimator.getInstance().animate(v);
					MusicPlayer.getInstance().toggleFavorite(currentMusic);
				} else {
					ToastUtil.show(this, R.string.list_is_empty);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user changes seek; the bar's value is used directly as the position, since its max
		// is the track duration.
		if (fromUser) {
			MusicPlayer.getInstance().seekTo(progress, false);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Resyncs the bar with the player on release, because updateProgress left the bar
		// untouched while it was pressed.
		updateProgress(MusicPlayer.getInstance().getPosition());
	}

	@Override
	protected void onStart() {
		super.onStart();
		ShareUtil.setActive(this, true);
	}

	@Override
	protected void onStop() {
		// The flag is cleared before super.onStop, so it is on only between onStart and onStop.
		ShareUtil.setActive(this, false);
		super.onStop();
	}

	@Override
	public boolean applyTheme(Theme theme, Object tag, View view) {
		if ("modeButton".equals(tag)) {
			// Mode buttons get a transparent background with the ripple colour and a tint between
			// the secondary text colour and white; their selected state is set in
			// updateModeButtons.
			ViewUtil.setBackground(view, ColorUtil.createSelector(Color.TRANSPARENT, theme.getRippleColor()));
			ImageView imageView = (ImageView) view;
			ImageViewCompat.setImageTintList(imageView, ColorStates.createStateList(theme.getSecondaryTextColor(), Color.WHITE));
			return true;
		}
		if ("driveProgress".equals(tag)) {
			CircleProgressView circleProgressView = (CircleProgressView) view;
			circleProgressView.setBackgroundColor(theme.getBackgroundColor());
			circleProgressView.setProgressColor(theme.getThemeColor());
			return true;
		}
		if ("playPauseButton".equals(tag)) {
			ViewUtil.setBackground(view, ColorUtil.createSelector(theme.getThemeColor(), theme.getRippleColor()));
			return true;
		}
		if ("playFavorite".equals(tag)) {
			ViewUtil.setBackground(view, ColorUtil.createSelector(Color.TRANSPARENT, theme.getRippleColor()));
			ImageView imageView = (ImageView) view;
			// Favourite gets a two-drawable state image, tinted between the text colour and a
			// fixed colour; its selected state comes from isFavorite in onMusicChanged.
			imageView.setImageDrawable(ColorStates.createStateDrawable(this, new int[]{R.drawable.vector_drive_favorite, R.drawable.vector_drive_favorite_select}));
			ImageViewCompat.setImageTintList(imageView, ColorStates.createStateList(theme.getTextColor(), 0xFFFF5A5A));
			return true;
		}
		if ("controlButton".equals(tag)) {
			ImageView imageView = (ImageView) view;
			imageView.setColorFilter(theme.getTextColor());
			// Reads the same preference as initViews. The enlarged buttons without
			// forward/backward use the ripple colour for both selector colours, while the full set
			// gets a transparent background and a white tint.
			boolean isForwardBackward = MusicPreferences.getInstance().getBoolean("show_forward_backward", false);
			if (!isForwardBackward) {
				ViewUtil.setBackground(view, ColorUtil.createSelector(theme.getRippleColor(), theme.getRippleColor()));
			} else {
				ViewUtil.setBackground(view, ColorUtil.createSelector(Color.TRANSPARENT, theme.getRippleColor()));
				ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(Color.WHITE));
			}
			return true;
		}
		if ("seekBar".equals(tag)) {
			SeekBar seekBar = (SeekBar) view;
			// Progress and thumb take the theme colour over a fixed background colour for the
			// track.
			seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(0x80ffffff, theme.getThemeColor(), 4));
			seekBar.setThumbColor(theme.getThemeColor());
			return true;
		}
		return super.applyTheme(theme, tag, view);
	}
}
