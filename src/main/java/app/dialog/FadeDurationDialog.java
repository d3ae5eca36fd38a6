/*
 * Lets the user pick a fade between songs in whole seconds on a slider and saves it in
 * milliseconds. onCreateView sets the slider from the stored preferences, each slider move
 * relabels it through onProgressChanged, and OK runs save. save writes the value and, for a
 * non-zero fade, switches gapless playback off and announces that. Cancel only closes.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.base.activity.BaseDialog;
import com.prisario.music.view.SeekBar;

import app.music.helper.MusicPreferences;
import audio.player.music.equalizer.musicplayer.R;
import event.GaplessChangeEvent;
import player.MusicPlayer;

/**
 * Picks the fade between songs, 0 to 10 seconds, stored as "fade_duration" in ms. A fade needs
 * gapless playback off, so choosing one turns gapless off and posts GaplessChangeEvent.
 */
public class FadeDurationDialog extends BaseDialog implements SeekBar.OnSeekBarListener {

    /**
     * Upper bound of the slider, whose progress is whole seconds, so the fade runs from 0 to 10.
     */
    private static final int MAX_SECONDS = 10;

    private SeekBar seekBar;
    private TextView valueText;

    public static FadeDurationDialog newInstance() {
        return new FadeDurationDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_fade_duration, container, false);
        valueText = view.findViewById(R.id.base_fade_value);
        seekBar = view.findViewById(R.id.base_fade_seek);
        seekBar.setMax(MAX_SECONDS);
        seekBar.setOnSeekBarChangeListener(this);
        MusicPreferences preferences = MusicPreferences.getInstance();
        // While gapless is on (the default is true), the slider starts at 0 whatever fade is
        // stored. Otherwise milliseconds become seconds by integer division, e.g. 3500 gives 3.
        int seconds = preferences.getBoolean("gapless_playback", true) ? 0 : preferences.getInt("fade_duration", 3000) / 1000;
        // Caps a stored value above the slider range, e.g. 15000 ms gives 15, which becomes 10.
        seekBar.setProgress(Math.min(seconds, MAX_SECONDS));
        // The label is taken from the slider after the cap, so it matches what the slider holds.
        showValue(seekBar.getProgress());
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> save());
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    private void showValue(int seconds) {
        valueText.setText(seconds + " " + getString(R.string.seconds));
    }

    private void save() {
        dismiss();
        int seconds = seekBar.getProgress();
        // Seconds go back to milliseconds, e.g. 4 is saved as 4000; a 0 is saved too.
        MusicPreferences.getInstance().putInt("fade_duration", seconds * 1000);
        // Gapless changes only when a fade above zero is chosen while gapless is on. Choosing 0
        // leaves gapless as it is.
        if (seconds > 0 && MusicPreferences.getInstance().getBoolean("gapless_playback", true)) {
            MusicPlayer.getInstance().setGaplessEnabled(false);
            activity.postEvent(new GaplessChangeEvent());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showValue(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
