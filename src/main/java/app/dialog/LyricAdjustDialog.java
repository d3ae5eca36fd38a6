/*
 * Edits the lyric time offset, in milliseconds, of the song playing when the sheet opens.
 * createContentView captures that song and its offset, or the offset kept in the saved state after
 * recreation. The minus, plus and reset buttons change a working offset and redraw its label, and
 * only the positive button writes it through saveOffset. The working offset lives in a field, so
 * onSaveInstanceState stores it for the next createContentView.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.music.entity.Music;

import audio.player.music.equalizer.musicplayer.R;
import data.AsyncRunner;
import data.MusicLibrary;
import lyric.MusicEvent;
import player.MusicPlayer;

/**
 * Shifts the current song's lyric timing in steps of half a second. OK stores the offset with the
 * song, and the lyric views take it on the MusicEvent that follows.
 */
public class LyricAdjustDialog extends BDialogFragment implements View.OnClickListener {

    /**
     * Milliseconds added or taken away per plus or minus tap.
     */
    private static final int STEP = 500;

    /**
     * Captured when the view is built and not read again on save.
     */
    private Music music;
    private int offset;
    private TextView offsetText;

    public static LyricAdjustDialog newInstance() {
        return new LyricAdjustDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        music = MusicPlayer.getInstance().getCurrentMusic();
        // After recreation the edited offset wins over the song's stored one, so taps made before
        // recreation are kept.
        offset = savedInstanceState != null ? savedInstanceState.getInt("offset") : music.getLyricOffset();
        View view = inflater.inflate(R.layout.base_sheet_confirm, container, false);
        ((TextView) view.findViewById(R.id.base_sheet_title)).setText(R.string.lyric_adjust_title);
        ((TextView) view.findViewById(R.id.base_sheet_message)).setText(music.getTitle());
        ViewGroup content = view.findViewById(R.id.base_sheet_content);
        View adjustView = inflater.inflate(R.layout.base_lyric_adjust, content, false);
        content.addView(adjustView);
        offsetText = adjustView.findViewById(R.id.base_lyric_adjust_value);
        adjustView.findViewById(R.id.base_lyric_adjust_minus).setOnClickListener(this);
        adjustView.findViewById(R.id.base_lyric_adjust_plus).setOnClickListener(this);
        adjustView.findViewById(R.id.base_lyric_adjust_reset).setOnClickListener(this);
        view.findViewById(R.id.base_sheet_positive).setOnClickListener(this);
        view.findViewById(R.id.base_sheet_negative).setOnClickListener(this);
        showOffset();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("offset", offset);
    }

    /**
     * The offset in seconds with a sign, e.g. 1500 gives "+1.5s"; 0 shows the "normal" text.
     */
    private void showOffset() {
        if (offset == 0) {
            offsetText.setText(R.string.lrc_time_normal);
        } else {
            // Negative values carry their own minus sign from the float, e.g. -500 gives "-0.5s";
            // only positive values get a "+" added.
            offsetText.setText((offset > 0 ? "+" : "") + offset / 1000f + "s");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.base_lyric_adjust_minus) {
            // No limit is applied; three taps from 0 reach -1500.
            offset -= STEP;
            showOffset();
        } else if (id == R.id.base_lyric_adjust_plus) {
            offset += STEP;
            showOffset();
        } else if (id == R.id.base_lyric_adjust_reset) {
            offset = 0;
            showOffset();
        } else if (id == R.id.base_sheet_positive) {
            dismiss();
            saveOffset();
        } else {
            dismiss();
        }
    }

    private void saveOffset() {
        // Nothing is written or posted for a song with id -1, or when the offset equals the one
        // the song already has.
        if (music.getId() == -1 || offset == music.getLyricOffset()) {
            return;
        }
        music.setLyricOffset(offset);
        // The player, the event and the background write all get this one copy, taken after the
        // new offset was set on the song.
        final Music copy = music.copy();
        // The lambda moves only the lyric offset from source onto target.
        MusicPlayer.getInstance().updateMusic(copy, (target, source) -> target.setLyricOffset(source.getLyricOffset()), null);
        MusicPlayer.getInstance().post(new MusicEvent(copy));
        // Only songs with a positive id are written to the library, off the main thread; others
        // still update the player and get the event.
        if (copy.getId() > 0) {
            AsyncRunner.execute(() -> MusicLibrary.getInstance().updateMusic(copy, false));
        }
    }
}
