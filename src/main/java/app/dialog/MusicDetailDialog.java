/*
 * Shows a read-only list of one song's fields. newInstance stores the song and an optional title
 * in the arguments, and onCreate reads them back. createContentView then adds one label and value
 * row per field through addRow, and OK closes the sheet.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.music.entity.Music;

import audio.player.music.equalizer.musicplayer.R;
import player.TimeFormat;

/**
 * Read-only details of one song: title, artist, album, length, file size and path.
 */
public class MusicDetailDialog extends BDialogFragment {

    /**
     * Restored from the arguments in onCreate, so it survives recreation.
     */
    private Music music;
    /**
     * Null makes createContentView use the "details" string resource.
     */
    private String title;

    public static MusicDetailDialog newInstance(Music music) {
        return newInstance(music, null);
    }

    /**
     * @param title the dialog title; null shows "Details"
     */
    public static MusicDetailDialog newInstance(Music music, String title) {
        MusicDetailDialog dialog = new MusicDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        music = requireArguments().getParcelable("music");
        title = requireArguments().getString("title");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_detail_dialog, container, false);
        ((TextView) view.findViewById(R.id.base_detail_title)).setText(title != null ? title : getString(R.string.details));
        LinearLayout rows = view.findViewById(R.id.base_detail_rows);
        addRow(inflater, rows, R.string.detail_title, music.getTitle());
        addRow(inflater, rows, R.string.detail_artist, music.getArtist());
        addRow(inflater, rows, R.string.detail_album, music.getAlbum());
        // Duration is formatted by TimeFormat. The size goes through Android's Formatter, which
        // turns a byte count into a localized unit string, e.g. about 3.2 MB.
        addRow(inflater, rows, R.string.detail_duration, TimeFormat.format(music.getDuration()));
        addRow(inflater, rows, R.string.detail_size, Formatter.formatFileSize(activity, music.getSize()));
        // The full file path is shown as stored.
        addRow(inflater, rows, R.string.detail_path, music.getPath());
        view.findViewById(R.id.base_detail_ok).setOnClickListener(v -> dismiss());
        return view;
    }

    private static void addRow(LayoutInflater inflater, LinearLayout rows, int labelRes, String value) {
        View row = inflater.inflate(R.layout.base_detail_row, rows, false);
        ((TextView) row.findViewById(R.id.base_detail_label)).setText(labelRes);
        ((TextView) row.findViewById(R.id.base_detail_value)).setText(TextUtils.isEmpty(value) ? "-" : value);
        rows.addView(row);
    }
}
