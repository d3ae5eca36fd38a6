/*
 * Opens the screen for one music set, chosen by an id passed in the start intent, together with
 * the bottom playback control. readIntentExtras reads the id into musicSetId, and initViews uses
 * that id for the toolbar title and for picking the main fragment. A positive id may also add a
 * one-time overlay on top of the window content.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import base.BaseFragment;
import app.fragment.MainControlFragment;
import app.fragment.MusicSetListFragment;
import com.prisario.music.activity.fragment.OverlayFragment;
import app.fragment.PlaylistFragment;
import util.StatusBarUtil;

import app.music.helper.MusicPreferences;
import app.music.helper.MusicSetHelper;
import com.prisario.music.entity.MusicSet;

public class ActivityAlbum extends BaseActivity {

    /**
     * The extra key must match the key read in readIntentExtras.
     */
    public static void start(Context context, int musicSetId) {
        Intent intent = new Intent(context, ActivityAlbum.class);
        intent.putExtra("KEY_MUSIC_SET_ID", musicSetId);
        context.startActivity(intent);
    }

    /**
     * MusicSet.ALBUM stays in place when the intent has no KEY_MUSIC_SET_ID extra.
     */
    private int musicSetId = MusicSet.ALBUM;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(MusicSetHelper.getMusicSetName(musicSetId));
        setActionBarToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Fragments are only added on a fresh start; after recreation the fragment manager
        // restores them, so adding them again would create duplicates.
        if (savedInstanceState == null) {
            BaseFragment fragment;
            // Positive ids open PlaylistFragment, and every other id is passed to
            // MusicSetListFragment.
            if (musicSetId > 0) {
                fragment = PlaylistFragment.newInstance();
                // Show the overlay only once
                if (MusicPreferences.getInstance().shouldShowAlbumOverlay()) {
                    // The flag is cleared before the overlay is added, so later visits skip it.
                    MusicPreferences.getInstance().setShowAlbumOverlay(false);
                    addFragmentToBackStack();
                }

            } else {
                fragment = MusicSetListFragment.newInstance(musicSetId);
            }
            // Both containers are filled in one transaction, and each fragment is tagged with its
            // class's simple name.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName())
                    .replace(R.id.main_bottom_control_container, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    protected boolean readIntentExtras(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // If the extra is missing, the current value (MusicSet.ALBUM) is kept as the default.
            musicSetId = getIntent().getIntExtra("KEY_MUSIC_SET_ID", musicSetId);
        }
        return super.readIntentExtras(savedInstanceState);
    }

    /**
     * Adds the overlay over the whole window content and puts it on the back stack, so Back
     * removes it; commitAllowingStateLoss also commits after state has been saved, and the change
     * can then be lost.
     */
    public void addFragmentToBackStack() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, new OverlayFragment(), OverlayFragment.class.getSimpleName());
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

}
