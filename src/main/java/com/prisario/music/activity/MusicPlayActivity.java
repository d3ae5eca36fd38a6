/*
 * Hosts a two-page ViewPager2 over the song's artwork and, on demand, a full-lyric fragment in its
 * own container on the back stack. Content visibility follows the back-stack count, so the pages
 * hide while the full lyric is stacked and reappear when Back pops it. The player page steers this
 * screen through setProgressUpdateEnabled and setPagerScrollable. updateProgress holds back
 * progress from the base screen while a drag is active.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MaskImageView;

import app.fragment.FullLyricFragment;
import app.fragment.PlayLyricFragment;
import app.fragment.PlayMusicFragment;
import app.image.ImageLoader;
import player.MusicPlayer;
import util.StatusBarUtil;

/**
 * The now-playing screen: the current song's blurred artwork behind a pager with the player page
 * and the lyric page. openFullLyric lays the full-screen lyrics over both until Back.
 */
public class MusicPlayActivity extends BaseActivity {

    private MaskImageView backgroundView;
    private View contentView;
    private ViewPager2 pager;
    /**
     * True except while a seek bar is being dragged.
     */
    private boolean progressUpdateEnabled = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        backgroundView = view.findViewById(R.id.music_play_background);
        backgroundView.setMaskColor(0x4D000000);
        ImageLoader.loadMusicBackground(backgroundView, MusicPlayer.getInstance().getCurrentMusic());
        contentView = view.findViewById(R.id.music_play_content);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        pager = view.findViewById(R.id.music_play_pager);
        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Position 0 is the player page; the only other position, 1, is the lyric page.
                return position == 0 ? new PlayMusicFragment() : new PlayLyricFragment();
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        // The player pages stay hidden under the full-screen lyrics while those are shown.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> contentView.setVisibility(
                getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.INVISIBLE : View.VISIBLE));
        // Also applied once now, because after recreation the full lyric may already be restored
        // on the back stack and the listener only fires on later changes.
        contentView.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Shows the lyrics full-screen; Back returns to the pages.
     */
    public void openFullLyric() {
        // If a full lyric is already in the container, a second tap adds nothing, so one Back
        // press always returns to the pages.
        if (getSupportFragmentManager().findFragmentById(R.id.music_play_full_lyric_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.music_play_full_lyric_container, new FullLyricFragment())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Turns swiping between the pages off while a seek bar on a page is dragged.
     */
    public void setPagerScrollable(boolean scrollable) {
        pager.setUserInputEnabled(scrollable);
    }

    /**
     * While the user drags the player page's seek bar, playback progress is not passed on, so it
     * does not pull the bar away from the finger; paging is off meanwhile.
     */
    public void setProgressUpdateEnabled(boolean enabled) {
        progressUpdateEnabled = enabled;
        setPagerScrollable(enabled);
    }

    @Override
    public void updateProgress(int progress) {
        // Only while enabled does progress reach the base screen; values dropped during a drag are
        // not replayed.
        if (progressUpdateEnabled) {
            super.updateProgress(progress);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // The artwork is reloaded for the new song before the base handling runs.
        ImageLoader.loadMusicBackground(backgroundView, music);
        super.onMusicChanged(music);
    }
}
