/*
 * Reuses the set selection screen of ActivityMusicSetEdit for user playlists. loadInBackground
 * switches the source to MusicLibrary.getMusicSets(false), and initViews makes the delete button
 * visible. onDelete asks for confirmation before the chosen playlists are removed in the
 * background. Everything else, such as selection, play, add, enqueue, rename and share, comes from
 * the base.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.music.helper.DialogBuilders;
import data.AsyncRunner;
import data.MusicLibrary;
import dialog.ConfirmDialog;
import player.MusicPlayer;
import util.ToastUtil;

/**
 * Multi-selection of the user playlists: as for the other sets (play, add to, enqueue, rename,
 * share), plus deleting the selected playlists.
 */
public class ActivityPlaylistEdit extends ActivityMusicSetEdit {

    /**
     * The playlists are read again from the library, in the same order.
     */
    public static void open(Activity activity, ArrayList<MusicSet> musicSets) {
        activity.startActivity(new Intent(activity, ActivityPlaylistEdit.class));
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // Runs after super.initViews, which has already routed the delete button's clicks to
        // onClick and so to onDelete.
        view.findViewById(R.id.edit_delete).setVisibility(View.VISIBLE);
    }

    @Override
    protected Object loadInBackground(Object operation) {
        return MusicLibrary.getInstance().getMusicSets(false);
    }

    @Override
    protected void onDelete(final List<MusicSet> chosen) {
        ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilders.createConfirmBuilder(this);
        builder.title = getString(R.string.delete);
        builder.message = getString(R.string.delete_playlists_tip, chosen.size());
        builder.positiveText = getString(R.string.delete);
        builder.negativeText = getString(R.string.cancel);
        // The dialog closes first. The deletion then runs on AsyncRunner with the application
        // context, so its toast can still appear if the screen closes. refreshMusicSets tells the
        // player afterwards.
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            final Context context = getApplicationContext();
            AsyncRunner.execute(() -> {
                // Each chosen playlist is deleted in turn, in the order shown on screen.
                for (MusicSet set : chosen) {
                    MusicLibrary.getInstance().deleteMusicSet(set);
                }
                ToastUtil.show(context, R.string.delete_success);
                MusicPlayer.getInstance().refreshMusicSets();
            });
        };
        ConfirmDialog.show(this, builder);
    }
}
