/*
 * Forwards the two folder toggles, show hidden folders and show directory, as events posted
 * through MusicPlayer that carry the new on/off value. No state is kept in this class.
 */
package app.preference;

import player.MusicPlayer;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import event.ShowDirectoryEvent;
import event.HiddenFoldersEvent;

public class FolderPreferenceController extends BasePreferenceController implements PreferenceItemView.OnPreferenceChangedListener {
    public FolderPreferenceController(BaseActivity activity) {
        super(activity);
        ((PreferenceItemView) activity.findViewById(R.id.preference_show_hidden_folders)).setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_show_directory)).setOnPreferenceChangedListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView item, boolean isOn) {
        // The id is read once. A change from any other item matches neither branch and is ignored.
        int id = item.getId();
        if (id == R.id.preference_show_hidden_folders) {
            MusicPlayer.getInstance().post(new HiddenFoldersEvent(isOn));
        } else if (id == R.id.preference_show_directory) {
            MusicPlayer.getInstance().post(new ShowDirectoryEvent(isOn));
        }
    }
}
