/*
 * A menu dialog built from an ArtworkRequest, passed as a parcelable argument, that holds either a
 * song or a set. createMenuItems offers online search only when getAlbumData finds an album. A
 * click dismisses the dialog, then does one of two things. Search hands the AlbumData to
 * ActivityAlbumGetter through DataHolder. Remove clears artwork paths on a background thread and
 * then notifies the player and library listeners.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.lb.library.DataHolder;
import com.prisario.music.activity.ActivityAlbumGetter;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;
import java.util.List;

import audio.player.music.equalizer.musicplayer.R;
import basedialog.ActionMenu;
import basedialog.BaseMenuDialog;
import data.AsyncRunner;
import data.MusicLibrary;
import event.LibraryChangedEvent;
import player.MusicPlayer;
import util.ToastUtil;

/**
 * Manages the artwork of a song or a set: look for an album cover on the net (a song, or an
 * album), or remove the artwork of the song or of every song of the set.
 */
public class ArtworkDialog extends BaseMenuDialog {

    private ArtworkRequest request;

    public static ArtworkDialog newInstance(ArtworkRequest request) {
        ArtworkDialog dialog = new ArtworkDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("request", request);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void readArguments(Bundle bundle) {
        // The key matches the one newInstance writes.
        request = bundle.getParcelable("request");
    }

    @Override
    protected void bindHeader(View header, TextView title, ImageView action) {
        title.setText(R.string.dlg_manage_artwork);
    }

    @Override
    protected List<ActionMenu.ActionMenuItem> createMenuItems() {
        List<ActionMenu.ActionMenuItem> items = new ArrayList<>();
        // getAlbumData runs here and again on click; both calls read the same request, so they
        // agree.
        if (getAlbumData() != null) {
            items.add(ActionMenu.ActionMenuItem.create(R.string.artwork_search_online, R.drawable.ui_search));
        }
        items.add(ActionMenu.ActionMenuItem.create(R.string.artwork_remove, R.drawable.ic_menu_delete));
        return items;
    }

    /**
     * The album to look for: the song's album, or an album set (whose description is its
     * artist). Null when there is no album to look for.
     */
    private AlbumData getAlbumData() {
        Music music = request.getMusic();
        // A song takes precedence over a set: when there is a song, the set is never read, even if
        // the song has no album.
        if (music != null) {
            return TextUtils.isEmpty(music.getAlbum()) ? null : new AlbumData(music.getArtist(), music.getAlbum());
        }
        MusicSet set = request.getMusicSet();
        // Only album sets qualify; e.g. an artist or folder set gives null, so the menu offers
        // only removal.
        if (set != null && set.getId() == MusicSet.ALBUM && !TextUtils.isEmpty(set.getName())) {
            return new AlbumData(set.getDes(), set.getName());
        }
        return null;
    }

    @Override
    protected void onMenuItemClick(ActionMenu.ActionMenuItem item) {
        dismiss();
        if (item.getTitleRes() == R.string.artwork_search_online) {
            // The album travels to the next activity through DataHolder under the "AlbumData" key
            // rather than through the start call.
            DataHolder.put("AlbumData", getAlbumData());
            AndroidUtil.start(activity, ActivityAlbumGetter.class);
        } else if (item.getTitleRes() == R.string.artwork_remove) {
            // Copied to a final local so the background task keeps the request after the dialog is
            // gone.
            final ArtworkRequest request = this.request;
            AsyncRunner.execute(() -> {
                MusicLibrary library = MusicLibrary.getInstance();
                List<Music> musics = new ArrayList<>();
                if (request.getMusic() != null) {
                    musics.add(request.getMusic());
                } else {
                    // Without a song, every song the library lists for the set loses its artwork.
                    musics.addAll(library.getMusicList(request.getMusicSet()));
                }
                for (Music music : musics) {
                    music.setArtworkPath(null);
                }
                // All changed songs are written in one call, then the player reloads its list and
                // a LibraryChangedEvent lets listening screens refresh.
                library.updateMusics(musics);
                ToastUtil.show(activity, R.string.succeed);
                MusicPlayer.getInstance().refreshMusicList();
                MusicPlayer.getInstance().post(new LibraryChangedEvent());
            });
        }
    }
}
