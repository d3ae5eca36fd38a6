/*
 * Builds its action list in createMenuItems from the song's id, type and set, and dispatches taps
 * in onMenuItemClick by each item's title string resource. Artist and album lookups and hiding run
 * through AsyncRunner. The lookups post back to the activity thread with runOnUiThread before
 * opening a screen. A rating change is written to the Music object at once. A task scheduled as
 * "updateRate" then stores it in the library, copies it into the player's data and posts a
 * MusicChangedEvent. The song and set are filled in by readArguments.
 */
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
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.view.RateView;
import com.lb.library.AndroidUtil;

import app.event.MusicChangedEvent;
import event.LibraryChangedEvent;

import java.util.ArrayList;
import java.util.List;

import util.ToastUtil;

import basedialog.ActionMenu;
import basedialog.BaseMenuDialog;

import args.DialogArgs;

import app.music.helper.MusicPreferences;
import app.music.helper.ShareUtil;

import player.MusicPlayer;

import scheduler.TaskScheduler;

import data.AsyncRunner;
import data.MusicLibrary;

/**
 * Bottom menu for one song: a title row with detail and share icons, a rating bar, and a grid of
 * actions. Needs a "music" argument and the "set" the song is listed in (null for none), so
 * create it through newInstance. Tapping the title opens the tag editor.
 */
public class MusicMenuDialog extends BaseMenuDialog implements RateView.OnRateChangeListener {

    /**
     * Read in readArguments; every menu action works on this object.
     */
    private Music music;

    /**
     * May be null; isRemovable then picks Delete.
     */
    private MusicSet set;

    /**
     * The "music" and "set" keys must match the ones read in readArguments.
     */
    public static MusicMenuDialog newInstance(Music music, MusicSet set) {
        MusicMenuDialog dialog = new MusicMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putParcelable("set", set);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void openArtist(MusicSet set) {
        ActivityAlbumMusic.open(activity, set, false, false);
    }

    private void viewArtist() {
        // Runs on an AsyncRunner thread; the library lookup is by the artist name of the song.
        final MusicSet artist = MusicLibrary.getInstance().getMusicSet(MusicSet.ARTIST, music.getArtist());
        // Opening the activity is posted back to the activity thread.
        activity.runOnUiThread(() -> openArtist(artist));
    }

    private void openAlbum(MusicSet set) {
        ActivityAlbumMusic.open(activity, set, false, false);
    }

    private void viewAlbum() {
        // Same pattern as viewArtist, keyed by the album name.
        final MusicSet album = MusicLibrary.getInstance().getMusicSet(MusicSet.ALBUM, music.getAlbum());
        activity.runOnUiThread(() -> openAlbum(album));
    }

    private void hideMusic() {
        // Called through AsyncRunner.execute. The library flag is set first, then the song is
        // dropped from the player, the list is refreshed and LibraryChangedEvent is posted so
        // listeners reload.
        MusicLibrary.getInstance().setHidden(music, true);
        MusicPlayer.getInstance().removeMusic(music);
        MusicPlayer.getInstance().refreshMusicList();
        MusicPlayer.getInstance().post(new LibraryChangedEvent());
        ToastUtil.show(activity, R.string.succeed);
    }

    private void openTagEditor(View v) {
        dismiss();
        ActivityEditTags.open(activity, music);
    }

    /**
     * Remove (from the set) is offered for sets -11, -2 and any positive id; every other set, and
     * no set, offers Delete.
     */
    private boolean isRemovable() {
        // The null check comes first, so a missing set never reaches getId. Example: a set with id
        // 7 gives true.
        return set != null && (set.getId() == MusicSet.MOST_PLAYED || set.getId() == MusicSet.RECENT_PLAY || set.getId() > 0);
    }

    @Override
    protected void onMenuItemClick(ActionMenu.ActionMenuItem menu) {
        // The menu closes before any action. Each branch is chosen by the tapped item's title
        // resource, so it must match the resource used in createMenuItems.
        dismiss();
        int id = menu.getTitleRes();
        if (id == R.string.play_next_2) {
            MusicPlayer.getInstance().playNext(music);
        } else if (id == R.string.add_to) {
            ActivityPlaylistSelect.open(activity, music);
        } else if (id == R.string.operation_enqueue) {
            MusicPlayer.getInstance().addToQueue(music);
        } else if (id == R.string.audio_editor_title) {
            ActivityAudioEditor.open(activity, music);
        } else if (id == R.string.dlg_more_view_artist) {
            // The lookup is moved off the current thread; viewArtist posts its UI step back
            // itself.
            AsyncRunner.execute(this::viewArtist);
        } else if (id == R.string.dlg_more_view_album) {
            AsyncRunner.execute(this::viewAlbum);
        } else if (id == R.string.delete || id == R.string.dlg_ringtone_2) {
            AppDialogFragment fragment;
            if (id == R.string.delete) {
                fragment = DeleteDialog.newInstance(DeleteDialog.TYPE_DELETE_MUSICS, new DialogArgs().setMusic(music));
            } else {
                fragment = DeleteDialog.newInstance(DeleteDialog.TYPE_RINGTONE, new DialogArgs().setMusic(music));
            }
            // Delete and ringtone use the same DeleteDialog with different types and open on
            // getDialogManager. Remove and artwork below open on the activity's support fragment
            // manager.
            fragment.show(getDialogManager(), null);
        } else if (id == R.string.remove) {
            // Remove passes the set too, so DeleteDialog knows which set to take the song out of.
            DeleteDialog.newInstance(DeleteDialog.TYPE_REMOVE_MUSICS, new DialogArgs().setMusic(music).setMusicSet(set)).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.dlg_manage_artwork) {
            ArtworkDialog.newInstance(ArtworkRequest.of(music)).show(activity.getSupportFragmentManager(), null);
        } else if (id == R.string.dlg_share_music) {
            ShareUtil.shareMusic(activity, music);
        } else if (id == R.string.hide_music) {
            // Hiding touches the library and the player, so it runs through AsyncRunner rather
            // than on the tap thread.
            AsyncRunner.execute(this::hideMusic);
        } else if (id == R.string.sound_effect) {
            AndroidUtil.start(activity, ActivityEffectGroup.class);
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // Both keys must match newInstance; a missing "set" comes back as null.
        music = bundle.getParcelable("music");
        set = bundle.getParcelable("set");
    }

    @Override
    public void onRateChanged(final int rate) {
        // The in-memory song gets the rating at once; storing and broadcasting it are handed to
        // TaskScheduler under the name "updateRate" with 300 as the delay argument.
        music.setRating(rate);
        TaskScheduler.schedule("updateRate", new Runnable() {
            public void run() {
                AsyncRunner.execute(new Runnable() {
                    public void run() {
                        // The library write goes through AsyncRunner, while the player update and
                        // the event below run in the scheduled task itself.
                        MusicLibrary.getInstance().updateRating(music.getId(), rate);
                    }
                });
                // The lambda copies only the rating from source to target, so no other field
                // changes.
                MusicPlayer.getInstance().updateMusic(music, (target, source) -> target.setRating(source.getRating()), null);
                MusicPlayer.getInstance().postEvent(new MusicChangedEvent(music));
            }
        }, 300);
    }

    /**
     * "Add to" and artwork need a library song (id > 0) of type 1; the ringtone needs id > 0.
     */
    @Override
    protected List<ActionMenu.ActionMenuItem> createMenuItems() {
        // Example: a song with id 0 gets no "Add to", ringtone or artwork item and ends with 9
        // items. A local song with id 12 in a removable set gets all 12 items.
        boolean isLibrarySong = music.getId() > 0;
        boolean isLocalSong = isLibrarySong && music.getType() == Music.TYPE_LOCAL;
        List<ActionMenu.ActionMenuItem> actionMenu = new ArrayList<>();
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        if (isLocalSong) {
            actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.add_to, R.drawable.ic_menu_add));
        }
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.sound_effect, R.drawable.ic_menu_sound_effect));
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.dlg_more_view_artist, R.drawable.ic_more_artist));
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.dlg_more_view_album, R.drawable.ic_more_album));
        if (isLibrarySong) {
            actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        }
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.audio_editor_title, R.drawable.ic_menu_audio_editor));
        if (isLocalSong) {
            actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        }
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.dlg_share_music, R.drawable.ic_menu_share));
        actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.hide_music, R.drawable.ic_menu_hide_music));
        // Exactly one of Remove or Delete is added, never both.
        if (isRemovable()) {
            actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.remove, R.drawable.ic_menu_remove));
        } else {
            actionMenu.add(ActionMenu.ActionMenuItem.create(R.string.delete, R.drawable.ic_menu_delete));
        }
        return actionMenu;
    }

    @Override
    protected void addContent(LayoutInflater inflater, LinearLayout layoutContent) {
        // The layout is attached to layoutContent, so the views below are looked up there.
        inflater.inflate(R.layout.dialog_base_bottom_grid_title2, layoutContent, true);
        this.titleView = (TextView) layoutContent.findViewById(R.id.bottom_menu_title);
        // The title width limit comes from the current configuration.
        this.titleView.setMaxWidth(getTitleMaxWidth(activity.getResources().getConfiguration()));
        ImageView songDetailIcon = (ImageView) layoutContent.findViewById(R.id.bottom_menu_title_icon);
        ImageView shareIcon = (ImageView) layoutContent.findViewById(R.id.bottom_menu_title_icon2);
        this.titleView.setText(this.music.getTitle());
        // Tapping the title dismisses the menu and opens the tag editor (see openTagEditor).
        this.titleView.setOnClickListener(v -> openTagEditor(v));
        songDetailIcon.setVisibility(View.VISIBLE);
        songDetailIcon.setImageResource(R.drawable.ic_menu_song_detail);
        // Shows the details dialog after closing this menu.
        songDetailIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MusicMenuDialog.this.dismiss();
                MusicDetailDialog.newInstance(music, activity.getString(R.string.details)).show(getDialogManager(), null);
            }
        });
        shareIcon.setVisibility(View.VISIBLE);
        shareIcon.setImageResource(R.drawable.ic_menu_share);
        // Same as the "Share" grid item, but reached from the title row.
        shareIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MusicMenuDialog.this.dismiss();
                ShareUtil.shareMusic(activity, music);
            }
        });
        RateView rateView = (RateView) layoutContent.findViewById(R.id.rate_view);
        // The "Show rating stars" setting: 0 shows them, 1 hides them.
        rateView.setVisibility(MusicPreferences.getInstance().getRateStars() == 0 ? View.VISIBLE : View.GONE);
        // Shows the stored rating; later taps on the stars come back through onRateChanged.
        rateView.setRate(this.music.getRating());
        rateView.setOnRateChangeListener(this);
    }
}
