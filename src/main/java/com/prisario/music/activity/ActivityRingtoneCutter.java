package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import util.StatusBarUtil;

/**
 * Ringtone cutter. Its job is not written yet: the screen
 * shows its title and a back arrow.
 */
public class ActivityRingtoneCutter extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_titled;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.label_ringtone_cutter);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }
}
