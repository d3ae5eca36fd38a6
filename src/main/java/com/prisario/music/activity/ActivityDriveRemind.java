/*
 * Warning screen shown before drive mode while MusicPreferences asks for it. Cancel just goes
 * back. Confirm turns the warning off, closes this screen and opens ActivityDriveMode, so later
 * ActivityDriveMode.start calls skip this screen.
 */
package com.prisario.music.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import audio.player.music.equalizer.musicplayer.R;

import app.music.helper.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import util.ColorUtil;
import util.DensityUtil;
import util.ViewUtil;

import theme.Theme;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_drive_remind;
	}

	@Override
	protected void initViews(View view, Bundle savedInstanceState) {
		TextView driveWarningCancel = (TextView) view.findViewById(R.id.drive_warning_cancel);
		TextView driveWarningConfirm = (TextView) view.findViewById(R.id.drive_warning_confirm);
		driveWarningCancel.setOnClickListener(this);
		driveWarningConfirm.setOnClickListener(this);
	}

	@Override
	public boolean applyTheme(Theme theme, Object tag, View view) {
		// Both buttons use a 100dp corner radius: cancel is a 2dp outline in the text colour with
		// matching text, and confirm is filled with the theme colour.
		if (tag.equals("cancelButton")) {
			int strokeSize = DensityUtil.dp2px(view.getContext(), 2f);
			int cornerRadius = DensityUtil.dp2px(view.getContext(), 100f);
			Drawable drawable = ColorUtil.createStrokeSelector(cornerRadius, strokeSize, theme.getTextColor(), theme.getRippleColor());
			ViewUtil.setBackground(view, drawable);
			TextView textView = (TextView) view;
			textView.setTextColor(theme.getTextColor());
			return true;
		} else if (tag.equals("confirmButton")) {
			int cornerRadius = DensityUtil.dp2px(view.getContext(), 100f);
			Drawable drawable = ColorUtil.createRoundSelector(theme.getThemeColor(), theme.getRippleColor(), cornerRadius);
			ViewUtil.setBackground(view, drawable);
			return true;
		}
		return super.applyTheme(theme, tag, view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.drive_warning_cancel:
				onBackPressed();
				break;
			case R.id.drive_warning_confirm:
				// The preference is cleared first, and finish comes before the start call so this
				// screen does not remain behind drive mode.
				MusicPreferences.getInstance().setShowDriveWarning(false);
				finish();
				AndroidUtil.start(this, ActivityDriveMode.class);
				break;
		}
	}
}
