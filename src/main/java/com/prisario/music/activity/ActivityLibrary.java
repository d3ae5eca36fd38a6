/*
 * Hosts the library fragment and the bottom playback control. It lets the library fragment rebuild
 * its menu through onCreateOptionsMenu before the normal options menu is invalidated.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import app.fragment.MainControlFragment;
import app.fragment.LibraryFragment;

public class ActivityLibrary extends BaseActivity {

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Fragments are only added on a fresh start, because recreation restores them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, LibraryFragment.newInstance(), LibraryFragment.class.getSimpleName())
                    .replace(R.id.main_bottom_control_container, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_library;
    }

    @Override
    public void invalidateOptionsMenu() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LibraryFragment.class.getSimpleName());
        if (fragment instanceof LibraryFragment) {
            // The fragment is called with a null Menu and only the inflater.
            fragment.onCreateOptionsMenu(null, getMenuInflater());
        }
        super.invalidateOptionsMenu();
    }
}
