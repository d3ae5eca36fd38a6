package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;
import java.util.List;

import args.DialogArgs;
import base.ActionMenu.ActionMenuItem;
import basedialog.BaseMenuDialog;
import app.music.helper.ShareUtil;
import player.MusicPlayer;

/**
 * Both music and set must be non-null: bindHeader reads the title, and buildMenuItems reads both
 * ids.
 */
public class MusicMenuDialog extends BaseMenuDialog {

	private Music music;

	private MusicSet set;

	public static MusicMenuDialog newInstance(Music music, MusicSet set) {
		MusicMenuDialog dialog = new MusicMenuDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("music", music);
		bundle.putParcelable("set", set);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	protected void onMenuItemClick(ActionMenuItem menuItem) {
		// The menu is dismissed before any action, so every item closes it even if it then opens
		// another screen.
		dismiss();
		BaseDialogFragment dialog = null;
		switch (menuItem.getTitleId()) {
		case R.string.play_next_2:
			MusicPlayer.getInstance().playNext(music);
			return;
		case R.string.add_to:
			ActivityPlaylistSelect.open(activity, music);
			return;
		case R.string.operation_enqueue:
			MusicPlayer.getInstance().addToQueue(music);
			return;
		case R.string.audio_editor_title:
			ActivityAudioEditor.open(activity, music);
			return;
		case R.string.dlg_ringtone_2:
			// Ringtone and delete dialogs are shown through the host fragment manager below.
			// Artwork and remove are shown on the activity's manager right away.
			dialog = DeleteDialog.newInstance(6, new DialogArgs().setMusic(music));
			break;
		case R.string.dlg_manage_artwork:
			dialog = ArtworkDialog.newInstance(ArtworkRequest.fromMusic(music));
			dialog.show(activity.getSupportFragmentManager(), null);
			return;
		case R.string.dlg_share_music:
			ShareUtil.shareMusic(activity, music);
			return;
		case R.string.delete:
			dialog = DeleteDialog.newInstance(1, new DialogArgs().setMusic(music));
			break;
		case R.string.remove:
			dialog = DeleteDialog.newInstance(2, new DialogArgs().setMusic(music).setMusicSet(set));
			dialog.show(activity.getSupportFragmentManager(), null);
			return;
		}

		// Only the cases that break out reach this point. The others have already acted and
		// returned.
		if (dialog != null)
			dialog.show(getHostFragmentManager(), null);
	}

	@Override
	public void readArguments(Bundle bundle) {
		music = bundle.getParcelable("music");
		set = bundle.getParcelable("set");
	}

	@Override
	protected void bindHeader(View view, TextView title, ImageView action) {
		title.setText(music.getTitle());
		action.setImageResource(R.drawable.ic_menu_song_detail);
		action.setVisibility(View.VISIBLE);
		// The action icon opens details, and tapping the title opens the tag editor.
		action.setOnClickListener(v -> showDetail(v));
		title.setOnClickListener(v -> openTagEditor(v));
	}

	private void showDetail(View v) {
		dismiss();
		MusicDetailDialog.newInstance(music).show(getHostFragmentManager(), null);
	}

	private void openTagEditor(View v) {
		dismiss();
		ActivityEditTags.open(activity, music);
	}

	@Override
	protected List<ActionMenuItem> buildMenuItems() {
		// Both "add to" and artwork management require id > 0 and type 1. The ringtone entry only
		// needs id > 0.
		boolean isOnlineAudio = music.getId() > 0;
		boolean isOnlineFolder = isOnlineAudio && music.getType() == 1;
		List<ActionMenuItem> items = new ArrayList<>();
		items.add(ActionMenuItem.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
		if (isOnlineFolder) {
			items.add(ActionMenuItem.create(R.string.add_to, R.drawable.ic_menu_add));
		}
		items.add(ActionMenuItem.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
		if (music.getId() > 0) {
			items.add(ActionMenuItem.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
		}
		items.add(ActionMenuItem.create(R.string.audio_editor_title, R.drawable.ic_menu_audio_editor));
		if (isOnlineFolder) {
			items.add(ActionMenuItem.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
		}
		items.add(ActionMenuItem.create(R.string.dlg_share_music, R.drawable.ic_menu_share));
		int menuTitleId;
		int menuIconId;
		// Sets with id -11, -2 or any positive id offer Remove, which acts on the set. All other
		// sets offer Delete.
		if (set.getId() == -11 || set.getId() == -2 || set.getId() > 0) {
			menuTitleId = R.string.remove;
			menuIconId = R.drawable.ic_menu_remove;
		} else {
			menuTitleId = R.string.delete;
			menuIconId = R.drawable.ic_menu_delete;
		}
		items.add(ActionMenuItem.create(menuTitleId, menuIconId));
		return items;
	}
}
