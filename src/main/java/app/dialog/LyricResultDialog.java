/*
 * Lyric editor for one song. newInstance puts the song into the arguments, and when a lyric was
 * found its path and text too. onCreate reads them back and createContentView fills the edit
 * field. onClick writes the text off the main thread and only then points the song at that file
 * through LyricManager. A null text means add mode, which also picks the title.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.lyric.result.LyricStatus;
import audio.player.music.equalizer.musicplayer.R;
import data.AsyncRunner;
import p5.LyricManager;
import util.ToastUtil;

/**
 * Shows the song's lyric for editing, or an empty field to add one. Saving writes the text to
 * the lyric file (a new .lrc next to the song when it had none) and makes it the song's lyric.
 */
public class LyricResultDialog extends BDialogFragment implements View.OnClickListener {

    private Music music;
    /**
     * Null when no lyric was found; the save path is then derived from the song's own file.
     */
    private String lyricPath;
    private String lyricText;
    private EditText lyricEdit;

    /**
     * @param status the found lyric, or null to add one
     */
    public static LyricResultDialog newInstance(Music music, LyricStatus status) {
        LyricResultDialog dialog = new LyricResultDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        // A status that is not found is treated like null: nothing is stored, and the sheet opens
        // in add mode.
        if (status != null && status.isFound()) {
            bundle.putString("path", status.getPath());
            bundle.putString("text", status.getText());
        }
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        music = requireArguments().getParcelable("music");
        lyricPath = requireArguments().getString("path");
        lyricText = requireArguments().getString("text");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_sheet_confirm, container, false);
        ((TextView) view.findViewById(R.id.base_sheet_title)).setText(lyricText != null ? R.string.equalizer_edit : R.string.add);
        ((TextView) view.findViewById(R.id.base_sheet_message)).setText(music.getTitle());
        ViewGroup content = view.findViewById(R.id.base_sheet_content);
        lyricEdit = (EditText) inflater.inflate(R.layout.base_lyric_edit, content, false);
        content.addView(lyricEdit);
        if (lyricText != null) {
            lyricEdit.setText(lyricText);
        }
        TextView positive = view.findViewById(R.id.base_sheet_positive);
        positive.setText(R.string.lyric_save);
        positive.setOnClickListener(this);
        view.findViewById(R.id.base_sheet_negative).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onClick(View v) {
        // The field is read after dismissing; the background job gets only the final text and path
        // strings.
        dismiss();
        final String text = lyricEdit.getText().toString();
        final String path = lyricPath != null ? lyricPath : getDefaultPath(music);
        // Happens only when the song has no path, and then nothing is written.
        if (path == null) {
            ToastUtil.show(activity, R.string.failed);
            return;
        }
        AsyncRunner.execute(() -> {
            // FileOutputStream creates the file or truncates an existing one, so the old lyric is
            // replaced in full.
            if (write(new File(path), text)) {
                // The song's lyric path changes only after a successful write.
                LyricManager.setLyricPath(music, path);
                ToastUtil.show(activity, R.string.succeed);
            } else {
                ToastUtil.show(activity, R.string.failed);
            }
        });
    }

    /**
     * The song's file with the extension .lrc, e.g. /Music/a.mp3 gives /Music/a.lrc.
     */
    private static String getDefaultPath(Music music) {
        String path = music.getPath();
        if (path == null) {
            return null;
        }
        // The last dot counts as an extension only if it comes after the last slash, so a dot in a
        // folder name is ignored.
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        // e.g. /Music/v1.0/song gives /Music/v1.0/song.lrc, and /Music/a.mp3 gives /Music/a.lrc.
        return (dot > slash ? path.substring(0, dot) : path) + ".lrc";
    }

    private static boolean write(File file, String text) {
        // try-with-resources closes the stream on every path, and the text is stored as UTF-8
        // bytes.
        try (OutputStream output = new FileOutputStream(file)) {
            output.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
