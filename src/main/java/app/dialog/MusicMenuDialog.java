package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.base.activity.AppDialogFragment;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.view.RateView;
import com.lb.library.AndroidUtil;

import h5.MusicChangeEvent;

import java.util.ArrayList;
import java.util.List;

import util.ToastUtil;

import basedialog.ActionMenu;
import basedialog.BaseMenuDialog;

import args.DialogArgs;

import app.music.helper.ShareUtil;

import player.MusicPlayer;

import scheduler.TaskScheduler;

import data.AsyncRunner;
import data.MusicLibrary;

/**
 * Bottom menu for one song: a title row with detail and share icons, a rating bar, and a grid of
 * actions. Needs a "music" argument, so create it through newInstance.
 */
public class MusicMenuDialog extends BaseMenuDialog implements RateView.OnRateChangeListener {

    private Music music;

    /**
     * The "music" key must match the one read in parseArguments.
     */
    public static MusicMenuDialog newInstance(Music music) {
        MusicMenuDialog dialog = new MusicMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void openArtist(MusicSet set) {
        ActivityAlbumMusic.open(activity, set, false, false);
    }

    /**
     * Runs on an AsyncRunner thread so the library lookup stays off the UI thread. The activity is
     * opened back on the UI thread.
     */
    private void viewArtist() {
        final MusicSet artist = MusicLibrary.getInstance().getMusicSet(-4, music.getArtist());
        activity.runOnUiThread(() -> openArtist(artist));
    }

    private void openAlbum(MusicSet set) {
        ActivityAlbumMusic.open(activity, set, false, false);
    }

    private void viewAlbum() {
        final MusicSet album = MusicLibrary.getInstance().getMusicSet(-5, music.getAlbum());
        activity.runOnUiThread(() -> openAlbum(album));
    }

    /**
     * Runs on an AsyncRunner thread. The song is marked hidden in the library before it is taken
     * out of the player's queue.
     */
    private void hideMusic() {
        MusicLibrary.getInstance().setHidden(music, true);
        MusicPlayer.getInstance().removeMusic(music);
        ToastUtil.show(activity, R.string.succeed);
    }

    @Override
    protected void onItemClick(ActionMenu.ActionMenuItem menu) {
        // The menu closes before any action, so every follow-up dialog or screen opens with the
        // menu already gone.
        dismiss();
        int id = menu.getTitleRes();
        if (id == R.string.add_to) {
            ActivityPlaylistSelect.open(activity, music);
        } else if (id == R.string.details) {
            MusicDetailDialog.newInstance(music, activity.getString(R.string.details)).show(getHostFragmentManager(), null);
        } else if (id == R.string.dlg_more_view_artist) {
            AsyncRunner.execute(this::viewArtist);
        } else if (id == R.string.dlg_more_view_album) {
            AsyncRunner.execute(this::viewAlbum);
        } else if (id == R.string.delete || id == R.string.dlg_ringtone_2) {
            AppDialogFragment fragment;
            if (id == R.string.delete) {
                fragment = DeleteDialog.newInstance(1, new DialogArgs().withMusic(music));
            } else {
                fragment = DeleteDialog.newInstance(6, new DialogArgs().withMusic(music));
            }
            fragment.show(getHostFragmentManager(), null);
        } else if (id == R.string.dlg_manage_artwork) {
            AppDialogFragment artworkDialog = ArtworkDialog.newInstance(ArtworkRequest.of(music));
            artworkDialog.show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.hide_music) {
            AsyncRunner.execute(this::hideMusic);
        } else if (id == R.string.sound_effect) {
            AndroidUtil.start(activity, ActivityEffectGroup.class);
        }
    }

    @Override
    public void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
        music = bundle.getParcelable("music");
    }

    @Override
    public void onRateChanged(final int rate) {
        music.setRating(rate);
        TaskScheduler.schedule("updateRate", new Runnable() {
            public void run() {
                // The database write runs off the scheduled task's thread. The player update and
                // the event are not held back for it.
                AsyncRunner.execute(new Runnable() {
                    public void run() {
                        MusicLibrary.getInstance().updateRating(music.getId(), rate);
                    }
                });
                // Copies only the rating from this song onto the player's matching entry, leaving
                // its other fields as they are.
                MusicPlayer.getInstance().updateMusic(music, (target, source) -> target.setRating(source.getRating()), null);
                MusicPlayer.getInstance().postEvent(new MusicChangeEvent(music));
            }
        }, 300);
    }

    @Override
    protected List<ActionMenu.ActionMenuItem> createMenuItems() {
        List<ActionMenu.ActionMenuItem> actionMenu = new ArrayList<>();
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.add_to, R.drawable.ic_menu_add));
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.sound_effect, R.drawable.ic_menu_sound_effect));
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.dlg_more_view_artist, R.drawable.ic_more_artist));
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.dlg_more_view_album, R.drawable.ic_more_album));
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.hide_music, R.drawable.ic_menu_hide_music));
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.delete, R.drawable.ic_menu_delete));
        return actionMenu;
    }

    @Override
    protected void addContent(LayoutInflater inflater, LinearLayout layoutContent) {
        inflater.inflate(R.layout.dialog_base_bottom_grid_title2, layoutContent, true);
        this.titleView = (TextView) layoutContent.findViewById(R.id.bottom_menu_title);
        this.titleView.setMaxWidth(getTitleMaxWidth(activity.getResources().getConfiguration()));
        ImageView songDetailIcon = (ImageView) layoutContent.findViewById(R.id.bottom_menu_title_icon);
        ImageView shareIcon = (ImageView) layoutContent.findViewById(R.id.bottom_menu_title_icon2);
        this.titleView.setText(this.music.getTitle());
        songDetailIcon.setVisibility(View.VISIBLE);
        songDetailIcon.setImageResource(R.drawable.ic_menu_song_detail);
        // Shows the same details dialog as the "details" menu item, after closing this menu.
        songDetailIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MusicMenuDialog.this.dismiss();
                MusicDetailDialog.newInstance(music, ((BMusicActivity) activity).getString(R.string.details)).show(getHostFragmentManager(), null);
            }
        });
        shareIcon.setVisibility(View.VISIBLE);
        shareIcon.setImageResource(R.drawable.ic_menu_share);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MusicMenuDialog.this.dismiss();
                ShareUtil.shareMusic(activity, music);
            }
        });
        RateView rateView = (RateView) layoutContent.findViewById(R.id.rate_view);
        rateView.setRate(this.music.getRating());
        // Set after the current rating is shown, so setRate does not call onRateChanged.
        rateView.setOnRateChangeListener(this);
    }
}
