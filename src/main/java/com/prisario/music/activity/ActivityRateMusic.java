/*
 * Shows a list of top-rated songs in a MusicListFragment. readIntentExtras builds the set from
 * MusicSetHelper.createTopRateSet and ignores the intent. The options menu and item selection are
 * handed to the fragment in the main container, and the toolbar theme is re-applied after the menu
 * is built.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import app.fragment.MusicListFragment;
import com.prisario.music.entity.MusicSet;
import theme.ThemeManager;
import util.StatusBarUtil;

import app.music.helper.MusicSetHelper;

public class ActivityRateMusic extends BaseActivity {

    private MusicSet musicSet;
    private Toolbar toolbar;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setTitle(musicSet.getName());
        setActionBarToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Replaces the container's fragment on every initViews call, since no saved-state check is
        // made here.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, MusicListFragment.newInstance(musicSet), MusicListFragment
                .class
                .getSimpleName()).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rate_music;
    }

    @Override
    protected boolean readIntentExtras(Bundle savedInstanceState) {
        // The set is built from scratch each time, so no extras are needed to start this activity.
        musicSet = MusicSetHelper.createTopRateSet(this);
        return super.readIntentExtras(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The lookup can return null before the fragment transaction has executed, so the fragment
        // is only called when it is present.
        MusicListFragment ratingFragment = (MusicListFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (ratingFragment != null) {
            ratingFragment.onCreateOptionsMenu(menu, getMenuInflater());
        }
        // Re-apply the theme once the menu views exist
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                ThemeManager.getInstance().applyTheme(toolbar, ThemeManager.getInstance().getCurrentTheme());
            }
        });

        // Returning true keeps the menu shown even when no fragment added items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MusicListFragment ratingFragment = (MusicListFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (ratingFragment != null) {
            ratingFragment.onOptionsItemSelected(item);
        }
        // Reports every item as handled, whatever the fragment did with it.
        return true;
    }
}
