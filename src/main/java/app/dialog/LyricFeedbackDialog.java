/*
 * Offers one row per kind of lyric problem. A tap on a row closes the sheet, builds a plain-text
 * report about the song playing at that moment and hands it to the system share chooser. The
 * positive button is hidden, so a row tap is the only way to send, and the negative button
 * cancels.
 */
package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.music.entity.Music;

import audio.player.music.equalizer.musicplayer.R;
import player.MusicPlayer;
import util.ToastUtil;

/**
 * Reports a problem with the current song's lyric: the user picks what is wrong, and the report
 * (song, artist, lyric file and problem) goes to an app of the user's choice, e.g. mail.
 */
public class LyricFeedbackDialog extends BDialogFragment implements View.OnClickListener {

    /**
     * Each entry is a string resource that serves as the row label and as the row's tag, which
     * onClick reads back.
     */
    private static final int[] REASONS = {R.string.lyric_feedback_wrong, R.string.lyric_feedback_sync,
            R.string.lyric_feedback_incomplete};

    public static LyricFeedbackDialog newInstance() {
        return new LyricFeedbackDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_sheet_confirm, container, false);
        ((TextView) view.findViewById(R.id.base_sheet_title)).setText(R.string.lyric_feedback_title);
        ((TextView) view.findViewById(R.id.base_sheet_message)).setText(MusicPlayer.getInstance().getCurrentMusic().getTitle());
        ViewGroup content = view.findViewById(R.id.base_sheet_content);
        for (int reason : REASONS) {
            TextView row = (TextView) inflater.inflate(R.layout.base_sheet_row, content, false);
            row.setText(reason);
            // Keyed by a resource id, as setTag(int, Object) requires.
            row.setTag(R.id.base_sheet_row, reason);
            row.setOnClickListener(this);
            content.addView(row);
        }
        view.findViewById(R.id.base_sheet_positive).setVisibility(View.GONE);
        view.findViewById(R.id.base_sheet_negative).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Only the rows get this listener, so the tag is always one of the entries in REASONS.
        int reason = (Integer) v.getTag(R.id.base_sheet_row);
        // The song is read again at tap time, so it can differ from the title shown if playback
        // moved on in between.
        Music music = MusicPlayer.getInstance().getCurrentMusic();
        String report = getString(R.string.lyric_feedback_report, music.getTitle(), music.getArtist(),
                music.getLyricPath() != null ? music.getLyricPath() : "-", getString(reason));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lyric_feedback_title));
        intent.putExtra(Intent.EXTRA_TEXT, report);
        try {
            // The chooser lists the apps that take text/plain. If none can start, the exception is
            // caught and a failure toast is shown instead.
            activity.startActivity(Intent.createChooser(intent, getString(R.string.lyric_feedback_title)));
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(activity, R.string.failed);
        }
    }
}
