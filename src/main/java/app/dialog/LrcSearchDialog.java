/*
 * Drives a lyric search dialog for one song, passed in the "music" argument. When the view is
 * built it puts the song title in the search box and starts a lyric load through LyricLoader, with
 * this dialog as the listener. onLyricLoaded then shows the edit/add button, and keeps the status
 * in lrcResult when a lyric was found. Each button tap dismisses the dialog and then opens the
 * lyric list, clears the song's lyric path, starts an online search, or opens LyricResultDialog
 * with the kept status.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.Music;

import utils.EditTextTint;
import util.ToastUtil;

import com.prisario.base.activity.BaseDialog;

import p5.LyricRequest;
import p5.LyricRequestListener;

import app.lyric.LyricLoader;

import app.lyric.result.LyricStatus;

import x4.OnlineLyricSearch;

import p5.LyricManager;
import android.widget.Toast;

public class LrcSearchDialog extends BaseDialog implements View.OnClickListener, LyricRequestListener {
    private TextView editButton;
    private LyricStatus lrcResult;
    private Music music;
    private EditText searchEdit;

    /**
     * Stores the song under "music", the key onCreateView reads back, so the two must stay in
     * step.
     */
    public static LrcSearchDialog newInstance(Music music) {
        LrcSearchDialog lrcSearchDialog = new LrcSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        lrcSearchDialog.setArguments(bundle);
        return lrcSearchDialog;
    }

    @Override
    public void onSearchBegin(LyricRequest lyricRequest) {
    }

    @Override
    public boolean isSearchable(LyricRequest lyricRequest) {
        return true;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        String text;
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                ActivityLyricList.open(activity, this.music);
                return;
            case R.id.lrc_search_reset:
                // Sets the song's lyric path to null; the reset button only gets this listener
                // when the song has a real path (see onCreateView).
                LyricManager.setLyricPath(this.music, null);
                return;
            case R.id.dialog_button_search_online:
                text = EditTextTint.getText(this.searchEdit, false);
                // Empty input shows a toast and starts no search.
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.showWithDuration(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
                    return;
                } else {
                    OnlineLyricSearch.search(activity, music, text);
                    return;
                }
            // lrcResult is only set when onLyricLoaded saw a found lyric.
            case R.id.dialog_button_search_edit:
                dismiss();
                // When the button shows "add", onLyricLoaded has not stored a status, so lrcResult
                // is still null and LyricResultDialog receives null.
                LyricResultDialog.newInstance(this.music, this.lrcResult).show(this.activity.getSupportFragmentManager(), null);
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The song comes from the "music" argument written by newInstance.
        if (getArguments() != null) {
            this.music = getArguments().getParcelable("music");
        }
        View view = layoutInflater.inflate(R.layout.dialog_music_play_search_lrc, null);
        view.findViewById(R.id.dialog_button_search_online).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        View resetView = view.findViewById(R.id.lrc_search_reset);
        // Reset is hidden when the song has no lyric path or the path starts with "NONE"; only
        // otherwise does it react to taps.
        if (music.getLyricPath() == null || music.getLyricPath().startsWith("NONE")) {
            resetView.setVisibility(View.GONE);
        } else {
            resetView.setOnClickListener(this);
        }
        editButton = (TextView) view.findViewById(R.id.dialog_button_search_edit);
        // Stays hidden until onLyricLoaded reports the load result.
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);
        searchEdit = (EditText) view.findViewById(R.id.edittext);
        searchEdit.setText(music.getTitle());
        // Selecting the whole title lets the first keystroke replace it.
        Selection.selectAll(searchEdit.getText());
        // The lyric load starts as soon as the view is built. Its result reaches onLyricLoaded.
        LyricLoader.getInstance().load(new LyricRequest(this.music), 3, this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search box takes focus each time the dialog resumes, not only the first time.
        searchEdit.requestFocus();
    }

    @Override
    public boolean isHostContext(Context context) {
        // Reference comparison: true only for the very activity object that hosts this dialog.
        return activity == context;
    }

    @Override
    public void onLyricLoaded(LyricRequest lyricRequest, LyricStatus lyricStatus) {
        // A result that arrives before onCreateView has set editButton is dropped.
        if (editButton != null) {
            // A found lyric keeps the status for the edit dialog and shows "edit". Any other state
            // shows "add".
            if (lyricStatus.isFound()) {
                editButton.setText(R.string.equalizer_edit);
                lrcResult = lyricStatus;
            } else {
                editButton.setText(R.string.add);
            }
            editButton.setVisibility(View.VISIBLE);
        }
    }
}
