/*
 * A confirm sheet whose type and DialogArgs arrive as arguments and are read back in onCreate,
 * before the view is built. getTitleRes, getMessage and getPositiveRes pick the texts by type, and
 * onClick dismisses and then runs one action per type. Library work runs through AsyncRunner or
 * OperationRunner, then shows a toast and asks MusicPlayer to reload sets and lists. Ringtone
 * setting and play-queue clearing go straight to RingtoneHelper and MusicPlayer.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import app.music.helper.MusicSetHelper;
import app.music.helper.RingtoneHelper;
import args.DialogArgs;
import audio.player.music.equalizer.musicplayer.R;
import data.AsyncRunner;
import data.MusicLibrary;
import event.LibraryChangedEvent;
import musicoperation.OperationRunner;
import player.MusicPlayer;
import util.ToastUtil;

/**
 * Asks before a destructive action on songs or a set, and runs it on OK. Types: 1 delete the
 * songs' files, 2 remove the songs from the set, 3 delete the set (a playlist, or the files of
 * all songs of an album, artist, folder or genre), 4 clear the set (a playlist, the favourites,
 * the history lists or the play queue), 6 set the song as the ringtone.
 */
public class DeleteDialog extends BDialogFragment implements View.OnClickListener {

    public static final int TYPE_DELETE_MUSICS = 1;
    public static final int TYPE_REMOVE_MUSICS = 2;
    public static final int TYPE_DELETE_SET = 3;
    public static final int TYPE_CLEAR_SET = 4;
    /**
     * Types without their own case, TYPE_DELETE_MUSICS among them, fall to the default branches:
     * delete title, delete button and the file message.
     */
    public static final int TYPE_RINGTONE = 6;

    private int type;
    private DialogArgs args;

    public static DeleteDialog newInstance(int type, DialogArgs args) {
        DeleteDialog dialog = new DeleteDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putParcelable("args", args);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so type and args are ready before createContentView calls the text
        // getters.
        type = requireArguments().getInt("type");
        args = requireArguments().getParcelable("args");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_sheet_confirm, container, false);
        ((TextView) view.findViewById(R.id.base_sheet_title)).setText(getTitleRes());
        ((TextView) view.findViewById(R.id.base_sheet_message)).setText(getMessage());
        TextView positive = view.findViewById(R.id.base_sheet_positive);
        positive.setText(getPositiveRes());
        positive.setOnClickListener(this);
        view.findViewById(R.id.base_sheet_negative).setOnClickListener(v -> dismiss());
        return view;
    }

    private int getTitleRes() {
        MusicSet set = args.getMusicSet();
        switch (type) {
            case TYPE_REMOVE_MUSICS:
                return R.string.remove;
            case TYPE_DELETE_SET:
                // Ids above MusicSet.FAVORITE count as playlists and get the list-delete title;
                // every other set gets the plain delete title.
                return set.getId() > MusicSet.FAVORITE ? R.string.list_delete : R.string.delete;
            case TYPE_CLEAR_SET:
                if (set.getId() == MusicSet.FAVORITE) {
                    return R.string.clear_favorite;
                } else if (set.getId() == MusicSet.RECENT_PLAY) {
                    return R.string.clear_recent_play;
                } else if (set.getId() == MusicSet.MOST_PLAYED) {
                    return R.string.clear_most_play;
                }
                return R.string.clear;
            case TYPE_RINGTONE:
                return R.string.dlg_ringtone;
            default:
                return R.string.delete;
        }
    }

    private int getPositiveRes() {
        switch (type) {
            case TYPE_REMOVE_MUSICS:
                return R.string.remove;
            case TYPE_CLEAR_SET:
                return R.string.clear;
            case TYPE_RINGTONE:
                return R.string.ok;
            default:
                return R.string.delete;
        }
    }

    private String getMessage() {
        // Fetched up front for every type, though only the remove and default branches use it.
        List<Music> musics = args.getMusicList();
        switch (type) {
            case TYPE_REMOVE_MUSICS:
                return getString(R.string.remove_musics_tip, musics.size(), getSetName(args.getMusicSet()));
            case TYPE_DELETE_SET:
                MusicSet set = args.getMusicSet();
                return getString(set.getId() > MusicSet.FAVORITE ? R.string.delete_playlist_tip : R.string.delete_set_tip, getSetName(set));
            case TYPE_CLEAR_SET:
                return getString(R.string.clear_set_tip, getSetName(args.getMusicSet()));
            case TYPE_RINGTONE:
                return getString(R.string.ringtone_tip, args.getMusic().getTitle());
            default:
                // A single song names its file; two or more songs get the general delete text.
                return musics.size() == 1 ? getString(R.string.delete_file_tip, musics.get(0).getDisplayName())
                        : getString(R.string.delete_musics);
        }
    }

    private String getSetName(MusicSet set) {
        // The play queue has its own name string instead of a display path, and a null path
        // becomes an empty name.
        if (set.getId() == MusicSet.PLAY_QUEUE) {
            return getString(R.string.playing_queue);
        }
        String name = MusicSetHelper.getDisplayPath(set);
        return name != null ? name : "";
    }

    @Override
    public void onClick(View v) {
        // Dismisses before running the action, which for most types goes on on a background
        // thread.
        dismiss();
        switch (type) {
            case TYPE_DELETE_MUSICS:
                deleteFiles(args.getMusicList());
                break;
            case TYPE_REMOVE_MUSICS:
                removeMusics(args.getMusicList(), args.getMusicSet());
                break;
            case TYPE_DELETE_SET:
                deleteSet(args.getMusicSet());
                break;
            case TYPE_CLEAR_SET:
                clearSet(args.getMusicSet());
                break;
            case TYPE_RINGTONE:
                RingtoneHelper.setRingtone(activity, args.getMusic());
                break;
        }
    }

    /**
     * The files go on the library thread; the lists reload once at least one is gone.
     */
    private void deleteFiles(List<Music> musics) {
        // With count 0 only a failure toast shows; e.g. 3 songs of which 1 is deleted still count
        // as a success.
        OperationRunner.execute(musics, null, (items, count) -> {
            if (count > 0) {
                ToastUtil.show(activity, R.string.delete_success);
                MusicPlayer.getInstance().refreshMusicList();
                MusicPlayer.getInstance().post(new LibraryChangedEvent());
            } else {
                ToastUtil.show(activity, R.string.failed);
            }
        });
    }

    private void removeMusics(final List<Music> musics, final MusicSet set) {
        AsyncRunner.execute(() -> {
            // Runs against the set's id on the background thread, then reloads the sets and the
            // lists.
            MusicLibrary.getInstance().deleteMusics(musics, set.getId());
            onSetChanged(R.string.succeed);
        });
    }

    private void deleteSet(final MusicSet set) {
        // The same playlist test as the title: ids above FAVORITE delete the set record, and any
        // other set deletes the files of its songs.
        if (set.getId() > MusicSet.FAVORITE) {
            AsyncRunner.execute(() -> {
                MusicLibrary.getInstance().deleteMusicSet(set);
                onSetChanged(R.string.delete_success);
            });
        } else {
            // An album, artist, folder or genre: the files of all its songs are deleted.
            AsyncRunner.execute(() -> {
                // The song list is looked up off the main thread, then deleteFiles starts back on
                // the UI thread, so OperationRunner is called there, as in a direct delete.
                final List<Music> musics = MusicLibrary.getInstance().getMusicList(set);
                activity.runOnUiThread(() -> deleteFiles(musics));
            });
        }
    }

    private void clearSet(final MusicSet set) {
        // The play queue is cleared in the player directly, with no toast and no list reload.
        if (set.getId() == MusicSet.PLAY_QUEUE) {
            MusicPlayer.getInstance().clearQueue();
            return;
        }
        AsyncRunner.execute(() -> {
            MusicLibrary.getInstance().clearMusicSet(set);
            onSetChanged(R.string.succeed);
        });
    }

    /**
     * Runs on the library thread after a set's songs changed: the playlists and the song lists
     * reload.
     */
    private void onSetChanged(int toastRes) {
        ToastUtil.show(activity, toastRes);
        // Both the sets and the song lists reload, since set counts and the songs shown can both
        // change.
        MusicPlayer.getInstance().refreshMusicSets();
        MusicPlayer.getInstance().refreshMusicList();
    }
}
