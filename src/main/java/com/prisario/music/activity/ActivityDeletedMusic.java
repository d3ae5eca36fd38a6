/*
 * Shows the tracks of a MusicSet built with MusicSet.DELETED as a selectable list, and lets the
 * user act on the selection in two ways. loadInBackground reads the set's tracks from
 * MusicLibrary, and onLoadFinished puts them in the adapter and turns the empty view on or off.
 * The restore button sets each selected track's delete flag to 1 and saves the batch on a
 * background runner. The delete button asks for confirmation first, then runs OperationRunner over
 * the selection and updates tracks one by one as each item ends. Both paths show a waiting dialog
 * first and dismiss it when their work reports back, then ask MusicPlayer to refresh its list,
 * while onSelectionChanged keeps the select-all button and toolbar title in step with the adapter.
 */
package com.prisario.music.activity;

import player.MusicPlayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.MusicListAdapter;
import adapter.SelectionListener;
import app.music.helper.DialogBuilders;
import app.theme.TagThemeApplier;
import app.ui.EmptyViewHelper;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import operation.OperationItem;
import operation.OperationTask;
import callback.OperationCallback;
import operationdata.OperationData;
import musicoperation.MusicOperationData;
import musicoperation.OperationRunner;

import java.util.ArrayList;
import java.util.List;

import util.AppDebug;
import util.ColorStates;
import util.DensityUtil;
import util.ColorUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import dialog.ConfirmDialog;
import dialog.HapticUtils;

import theme.Theme;
import theme.ThemeManager;

import data.AsyncRunner;
import data.MusicLibrary;

import loading.WaitingDialog;

public class ActivityDeletedMusic extends BaseActivity implements SelectionListener, View.OnClickListener {

	private ImageView selectAllButton;
	private Toolbar toolbar;
	private MusicListAdapter adapter;
	private EmptyViewHelper emptyViewHelper;
	private MusicSet deletedMusicSet;
	private MusicRecyclerView recyclerView;

	/**
	 * Takes no extras, because readIntentExtras builds the set without reading the intent.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, ActivityDeletedMusic.class);
		context.startActivity(intent);
	}

	private void showWaiting() {
		WaitingDialog.show(this, getString(R.string.common_waiting));
	}

	private void dismissWaiting() {
		HapticUtils.dismissAll();
	}

	@Override
	public boolean applyTheme(Theme theme, Object tag, View view) {
		// When the accent matches the icon colour, the tint runs between the dim and normal icon
		// colours instead of ending on the accent colour.
		if ("selectAll".equals(tag)) {
			int srcColor;
			int dstColor;
			if (theme.getThemeColor() == theme.getIconColor()) {
				srcColor = theme.getSecondaryTextColor();
				dstColor = theme.getIconColor();
			} else {
				srcColor = theme.getIconColor();
				dstColor = theme.getThemeColor();
			}
			ColorStateList stateList = ColorStates.createStateList(srcColor, dstColor);
			ImageViewCompat.setImageTintList((ImageView) view, stateList);
			return true;
		}
		if ("bottomButton".equals(tag)) {
			if (view instanceof TextView) {
				int strokeWidth = DensityUtil.dp2px(view.getContext(), 1.5f);
				// Outlined button with a 4dp corner radius, a 1.5dp stroke in the theme colour,
				// and the ripple colour as the selector's second colour.
				Drawable drawable = ColorUtil.createStrokeSelector(DensityUtil.dp2px(view.getContext(), 4f), strokeWidth, theme.getThemeColor(), theme.getRippleColor());
				ViewUtil.setBackground(view, drawable);
				TextView textView = (TextView) view;
				textView.setTextColor(theme.getTextColor());
			}
			// Returns true even for a view that is not a TextView, so super never handles this
			// tag.
			return true;
		}
		return super.applyTheme(theme, tag, view);
	}

	@Override
	public void onThemeChanged(Theme theme) {
		super.onThemeChanged(theme);
		// Runs after super so the recycler's divider is recoloured too; the divider goes through
		// TagThemeApplier by its own tag, not through applyTheme.
		ThemeManager.getInstance().applyTag(recyclerView, TagThemeApplier.instance, "TAG_RECYCLER_DIVIDER");
	}

	@Override
	protected void initViews(View view, Bundle savedInstanceState) {
		StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.vector_menu_back);
		toolbar.setTitle(R.string.batch_edit);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		View selectAllLayout = getLayoutInflater().inflate(R.layout.layout_select_all, null);
		// The select-all control spans the toolbar's height.
		Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		toolbar.addView(selectAllLayout, params);
		selectAllButton = (ImageView) selectAllLayout.findViewById(R.id.main_info_selectall);
		selectAllButton.setOnClickListener(this);

		recyclerView = (MusicRecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// The adapter is given deletedMusicSet, so readIntentExtras must already have created it.
		adapter = new MusicListAdapter(recyclerView, getLayoutInflater(), deletedMusicSet, false);
		adapter.setSelectionListener(this);
		recyclerView.setAdapter(adapter);
		emptyViewHelper = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
		emptyViewHelper.setEmptyText(getString(R.string.music_empty));

		findViewById(R.id.restore_deleted_music).setOnClickListener(this);
		findViewById(R.id.delete_source_file).setOnClickListener(this);
		// The first load starts only once the adapter and empty view exist, because onLoadFinished
		// writes to both.
		refreshMusicList();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_deleted_music;
	}

	@Override
	protected boolean readIntentExtras(Bundle savedInstanceState) {
		// Created here before the base setup continues; initViews hands this set to the adapter
		// and loadInBackground queries it.
		deletedMusicSet = new MusicSet(MusicSet.DELETED);
		return super.readIntentExtras(savedInstanceState);
	}

	@Override
	public void onSelectionChanged(int count) {
		// Selected only when something is chosen and the count equals the list size: 5 of 5 gives
		// selected, while 4 of 5, or 0 of an empty list, does not.
		selectAllButton.setSelected(count > 0 && count == adapter.getItemCount());
		// Only a count of exactly 1 uses the singular string; 0 and 2 or more use the plural, each
		// with the count filled in.
		toolbar.setTitle(count == 1 ? getString(R.string.select_music, count) : getString(R.string.select_musics, count));
	}

	@Override
	protected Object loadInBackground(Object operation) {
		return MusicLibrary.getInstance().getMusicList(deletedMusicSet);
	}

	@Override
	protected void onLoadFinished(Object operation, Object result) {
		// The result is the list returned by loadInBackground, cast back to List<Music>.
		List<Music> musics = (List<Music>) result;
		adapter.setMusics(musics);
		// Checked on the adapter after setMusics, so an empty result shows the empty view and any
		// other result hides it.
		if (adapter.getItemCount() == 0) {
			emptyViewHelper.show();
		} else {
			emptyViewHelper.hide();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.restore_deleted_music) {
			// Both action buttons copy the selection into a new list before use, and stop with a
			// toast when nothing is selected.
			List<Music> musics = new ArrayList<>(adapter.getSelectedMusics());
			if (musics.isEmpty()) {
				ToastUtil.show(this, R.string.select_musics_empty);
				return;
			}
			restoreMusics(musics);
		} else if (viewId == R.id.delete_source_file) {
			ArrayList<Music> musics = new ArrayList<>(adapter.getSelectedMusics());
			if (musics.isEmpty()) {
				ToastUtil.show(this, R.string.select_musics_empty);
				return;
			}
			showDeleteDialog(musics);
		} else if (viewId == R.id.main_info_selectall) {
			// An empty list has nothing to select, so the button's state is left as it is.
			if (adapter.getItemCount() == 0) {
				return;
			}
			// The button flips its own state first, and that new state decides whether every track
			// is selected or the selection is cleared.
			v.setSelected(!v.isSelected());
			adapter.selectAll(v.isSelected());
		}
	}

	private void deleteSourceFiles(List<Music> musics) {
		// Runs only after confirmation in showDeleteDialog; the callback below fires per item and
		// the result listener once at the end, which is where the waiting state is dismissed.
		showWaiting();

		OperationRunner.execute(musics,
				new OperationCallback() {
					@Override
					public void doOperationOnEnd(Context context, OperationItem<? extends OperationData> item, boolean result) {
						super.doOperationOnEnd(context, item, result);
						// Only items reported as successful are touched, and only while their
						// delete flag is still 0; such a track gets flag 2, the current time as
						// its delete time, and is saved to MusicLibrary.
						if (result) {
							Music music = ((MusicOperationData) item.getData()).getMusic();
							if (AppDebug.DEBUG) {
								Log.e("ActivityDeletedMusic", "doOperationOnEnd:" + music.getPath());
							}
							if (music.getDeleteFlag() == 0) {
								music.setDeleteFlag(2);
								music.setDeleteTime(System.currentTimeMillis());
								MusicLibrary.getInstance().updateMusic(music, false);
							}
						}
					}
				},
				new OperationTask.ResultListener() {
					@Override
					public void onResult(List<OperationItem<? extends OperationData>> list, int result) {
						dismissWaiting();
						// The player's list is refreshed only for a result above 0; a result of 0
						// just ends the waiting state.
						if (result > 0) {
							if (AppDebug.DEBUG) {
								Log.e("ActivityDeletedMusic", "onResult:" + result);
							}
							MusicPlayer.getInstance().refreshMusicList();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Dismisses before super.onDestroy, so leaving mid-operation does not depend on the
		// operation's own callbacks to end the waiting state.
		dismissWaiting();
		super.onDestroy();
	}

	private void restoreMusics(final List<Music> musics) {
		showWaiting();
		// Flags change in memory on the UI thread before the background save; updateMusics then
		// writes the whole list in one call.
		for (Music music : musics) {
			music.setDeleteFlag(1);
		}
		AsyncRunner.execute(new Runnable() {
			@Override
			public void run() {
				MusicLibrary.getInstance().updateMusics(musics);
				// Switches back to the UI thread, because the dismissal, toast and selection reset
				// touch views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissWaiting();
						ToastUtil.show(ActivityDeletedMusic.this, R.string.succeed);
						MusicPlayer.getInstance().refreshMusicList();
						resetSelection();
					}
				});
			}
		});
	}

	private void showDeleteDialog(final ArrayList<Music> musics) {
		ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilders.createConfirmBuilder(this);
		builder.title = getString(R.string.delete);
		builder.message = getString(R.string.delete_musics);
		builder.positiveText = getString(R.string.delete);
		builder.negativeText = getString(R.string.cancel);
		builder.positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs before deleteSourceFiles, because that method's showWaiting would otherwise
				// be undone at once by this same call, which is also what dismissWaiting uses.
				HapticUtils.dismissAll();
				deleteSourceFiles(musics);
			}
		};
		ConfirmDialog.show(this, builder);
	}

	public void resetSelection() {
		selectAllButton.setSelected(false);
		adapter.clearSelection();
	}

	@Override
	public void refreshMusicList() {
		startLoad();
	}
}
