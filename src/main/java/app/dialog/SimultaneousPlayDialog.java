/*
 * An information-only sheet: its title and message come from string resources, and it changes no
 * setting.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.base.activity.BDialogFragment;

import audio.player.music.equalizer.musicplayer.R;

/**
 * Shown when simultaneous play is turned on: it explains what the setting does.
 */
public class SimultaneousPlayDialog extends BDialogFragment {

    public static SimultaneousPlayDialog newInstance() {
        return new SimultaneousPlayDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_sheet_confirm, container, false);
        ((TextView) view.findViewById(R.id.base_sheet_title)).setText(R.string.simultaneous_play_title);
        ((TextView) view.findViewById(R.id.base_sheet_message)).setText(R.string.simultaneous_play_message);
        // With the negative button hidden, the positive button is the sheet's own way to close it.
        view.findViewById(R.id.base_sheet_negative).setVisibility(View.GONE);
        view.findViewById(R.id.base_sheet_positive).setOnClickListener(v -> dismiss());
        return view;
    }
}
