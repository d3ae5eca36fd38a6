/*
 * Asks for a name for a playlist or another song set. The arguments carry a mode and an optional
 * set, and createContentView builds a themed field of up to 120 characters and shows the keyboard.
 * onClick checks the name and does the change off the main thread. New playlists and renamed sets
 * with an id above MusicSet.FAVORITE need a name no other set has and go through the library;
 * other renamed sets are renamed through their songs in renameSongs. onDismiss hides the keyboard
 * on every close.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import app.theme.TagThemeApplier;
import audio.player.music.equalizer.musicplayer.R;
import data.AsyncRunner;
import data.MusicLibrary;
import event.LibraryChangedEvent;
import event.MusicSetUpdateEvent;
import l7.InputMethodUtil;
import player.MusicPlayer;
import theme.ThemeManager;
import util.ToastUtil;
import utils.EditTextTint;

/**
 * Asks for a name. Mode 0 creates a playlist; mode 1 renames the given set: a playlist, or an
 * artist, album or genre, whose songs then take the new name.
 */
public class PlaylistDialog extends BDialogFragment implements View.OnClickListener {

    public static final int MODE_CREATE = 0;
    public static final int MODE_RENAME = 1;

    private int mode;
    /**
     * Null in create mode; in rename mode a null set falls back to creating a playlist.
     */
    private MusicSet musicSet;
    private EditText nameEdit;

    public static PlaylistDialog newInstance(int mode) {
        return newInstance(null, mode);
    }

    public static PlaylistDialog newInstance(MusicSet musicSet, int mode) {
        PlaylistDialog dialog = new PlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = requireArguments().getInt("mode");
        musicSet = requireArguments().getParcelable("set");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_sheet_confirm, container, false);
        boolean rename = mode == MODE_RENAME && musicSet != null;
        ((TextView) view.findViewById(R.id.base_sheet_title)).setText(rename ? R.string.rename : R.string.new_list);
        view.findViewById(R.id.base_sheet_message).setVisibility(View.GONE);
        ViewGroup content = view.findViewById(R.id.base_sheet_content);
        nameEdit = (EditText) inflater.inflate(R.layout.layout_edittext, content, false);
        content.addView(nameEdit);
        ThemeManager.getInstance().applyTag(nameEdit, TagThemeApplier.instance, "TAG_DIALOG_EDIT_TEXT");
        EditTextTint.setMaxLength(nameEdit, 120);
        if (rename) {
            nameEdit.setText(musicSet.getName());
            // Selects the whole old name so that typing replaces it.
            Selection.selectAll(nameEdit.getText());
        }
        nameEdit.setHint(R.string.playlist_name_hint);
        TextView positive = view.findViewById(R.id.base_sheet_positive);
        positive.setText(R.string.ok);
        positive.setOnClickListener(this);
        view.findViewById(R.id.base_sheet_negative).setOnClickListener(v -> dismiss());
        nameEdit.requestFocus();
        // Posted to the view's queue, so the keyboard request runs after the view has been
        // returned and attached.
        nameEdit.post(() -> InputMethodUtil.showSoftInput(nameEdit, activity));
        return view;
    }

    /**
     * An empty name keeps the dialog open. The name check and the change run on the library
     * thread.
     */
    @Override
    public void onClick(View v) {
        final String name = EditTextTint.getText(nameEdit, true);
        // The sheet stays open so the user can type a name.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(activity, R.string.playlist_name_empty);
            return;
        }
        // An unchanged name closes the sheet with no work and no toast.
        if (mode == MODE_RENAME && musicSet != null && name.equals(musicSet.getName())) {
            dismiss();
            return;
        }
        dismiss();
        // Fields are copied to finals for the background lambda.
        final MusicSet set = musicSet;
        final boolean rename = mode == MODE_RENAME && set != null;
        AsyncRunner.execute(() -> {
            MusicLibrary library = MusicLibrary.getInstance();
            // Any new name, and renames of sets whose id is above MusicSet.FAVORITE, take this
            // path. Every other renamed set goes to renameSongs.
            if (!rename || set.getId() > MusicSet.FAVORITE) {
                // The check runs on the background thread after the sheet has closed, so a clash
                // is only reported by a toast.
                if (nameExists(library, name)) {
                    ToastUtil.show(activity, R.string.name_exist);
                    return;
                }
                if (rename) {
                    // A snapshot taken before renameMusicSet changes set, so the event carries
                    // both the old name and the new one.
                    MusicSet oldSet = set.copy();
                    library.renameMusicSet(set, name);
                    MusicPlayer.getInstance().post(new MusicSetUpdateEvent(oldSet, set));
                } else {
                    library.createMusicSet(name);
                }
                // Runs after both create and rename, so the set lists pick up the change.
                MusicPlayer.getInstance().refreshMusicSets();
            } else if (!renameSongs(library, set, name)) {
                ToastUtil.show(activity, R.string.failed);
                return;
            }
            ToastUtil.show(activity, R.string.succeed);
        });
    }

    private static boolean nameExists(MusicLibrary library, String name) {
        // Exact, case-sensitive match against the list from getMusicSets(true): "Rock" and "rock"
        // count as different.
        for (MusicSet playlist : library.getMusicSets(true)) {
            if (name.equals(playlist.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * An artist, album or genre is renamed by giving each of its songs the new name; false when
     * a song did not take it.
     */
    private static boolean renameSongs(MusicLibrary library, MusicSet set, String name) {
        List<Music> musics = library.getMusicList(set);
        boolean done = true;
        for (Music music : musics) {
            // The set's id picks which song field takes the new name.
            if (set.getId() == MusicSet.ARTIST) {
                music.setArtist(name);
            } else if (set.getId() == MusicSet.ALBUM) {
                music.setAlbum(name);
            } else if (set.getId() == MusicSet.GENRE) {
                music.setGenre(name);
            }
            // &= does not short-circuit, so every song is still updated after a failure, and done
            // ends false if any update returned false.
            done &= library.updateMusic(music, true);
        }
        // The old set is sent as it is, with a renamed copy as the new one; set itself is never
        // changed here.
        MusicSet newSet = set.copy();
        newSet.setName(name);
        // The events and the list refresh go out even when some updates failed.
        MusicPlayer.getInstance().post(new MusicSetUpdateEvent(set, newSet));
        MusicPlayer.getInstance().post(new LibraryChangedEvent());
        MusicPlayer.getInstance().refreshMusicList();
        return done;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // nameEdit is null if the view was never created.
        if (nameEdit != null) {
            InputMethodUtil.hideSoftInput(nameEdit, activity);
        }
    }
}
