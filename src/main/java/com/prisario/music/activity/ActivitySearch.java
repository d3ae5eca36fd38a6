/*
 * Starts the search screen and places the search fragment and the bottom play bar in their
 * containers, each tagged with its class's simple name so it can be found by tag. This happens
 * only on first creation; after recreation, the fragment manager restores both, and replacing them
 * would swap in fresh instances.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import app.fragment.MainControlFragment;
import app.fragment.SearchFragment;

/**
 * Search screen: SearchFragment (search field, grouped results) above the bottom play bar.
 */
public class ActivitySearch extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivitySearch.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, SearchFragment.newInstance(), SearchFragment.class.getSimpleName())
                    .replace(R.id.main_bottom_control_container, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .commit();
        }
    }
}
