/*
 * Hosts the play queue list and the queue control bar as two fragments in one layout.
 * locateCurrent lets other code reach the list through its container id. The fragments are placed
 * only on first creation; after recreation, the fragment manager restores them, and replacing them
 * would swap in fresh instances.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import audio.player.music.equalizer.musicplayer.R;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.base.BaseActivity;

import app.fragment.PlayingQueueFragment;
import app.fragment.QueueControlFragment;

/**
 * The play queue: the list of queued songs above a bottom bar whose locate button scrolls the
 * list to the song that plays.
 */
public class ActivityPlayQueue extends BaseActivity {

    public static void start(Context context) {
        AndroidUtil.start(context, ActivityPlayQueue.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_queue;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.play_queue_container, PlayingQueueFragment.newInstance())
                    .replace(R.id.play_queue_control_container, QueueControlFragment.newInstance())
                    .commit();
        }
    }

    /**
     * Scrolls the queue to the current song.
     */
    public void locateCurrent() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.play_queue_container);
        // findFragmentById gives null for a still empty container, and the instanceof check then
        // fails, so nothing scrolls.
        if (fragment instanceof PlayingQueueFragment) {
            ((PlayingQueueFragment) fragment).scrollToPlaying();
        }
    }
}
