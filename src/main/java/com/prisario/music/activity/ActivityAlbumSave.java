package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import util.StatusBarUtil;

/**
 * Saves or shares the artwork of a song. Its job is not written yet: the screen shows its title
 * and a back arrow.
 */
public class ActivityAlbumSave extends BaseActivity {

    public static void open(Activity activity, ImageView albumImage, Music music) {
        activity.startActivity(new Intent(activity, ActivityAlbumSave.class).putExtra("music", music));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_titled;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.album_save_title);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }
}
