/*
 * Builds its whole view in code: a layer covering the container with one centred line of text. It
 * removes itself by popping its parent manager's back stack when tapped, so it must be shown
 * through a transaction added to the back stack.
 */
package com.prisario.music.activity.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import audio.player.music.equalizer.musicplayer.R;

import util.DensityUtil;

/**
 * One-time hint laid over the playlists screen of ActivityAlbum: a dimmed layer with one line of
 * text. A tap (or Back, as the fragment is on the back stack) removes it.
 */
public class OverlayFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setBackgroundColor(0xB3000000);
        // Being clickable, the layer consumes every tap, so nothing reaches the screen underneath
        // while the hint shows.
        layout.setClickable(true);
        // Pops the top entry of the parent manager, which removes this hint only when it is the
        // latest back-stack entry.
        layout.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        TextView hint = new TextView(inflater.getContext());
        hint.setText(R.string.album_overlay_hint);
        hint.setTextColor(0xFFFFFFFF);
        hint.setTextSize(16);
        hint.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dp2px(inflater.getContext(), 32);
        hint.setPadding(padding, padding, padding, padding);
        layout.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }
}
