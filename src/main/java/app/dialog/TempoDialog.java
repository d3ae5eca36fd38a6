/*
 * Lets the user set playback speed and pitch with two seek bars, each mapping its progress to a
 * fraction between 0 and 1 that TempoManager converts and formats. Player tempo events move the
 * bars and labels through onEvent. User drags push new values to MusicPlayer through
 * onProgressChanged. The refresh buttons reset either value to 1.0.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.view.SeekBar;

import base.BaseContentDialog;
import player.MusicPlayer;
import player.TempoManager;
import theme.Theme;

@SuppressLint("SetTextI18n")
public class TempoDialog extends BaseContentDialog implements SeekBar.OnSeekBarListener, View.OnClickListener {
    private SeekBar tempoSeek, pitchSeek;
    private TextView tempoText, pitchText;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_tempo, container, false);
        pitchText = rootView.findViewById(R.id.popup_text_pitch);
        tempoText = rootView.findViewById(R.id.popup_text_tempo);
        pitchSeek = rootView.findViewById(R.id.popup_seek_pitch);
        // Pitch uses 24 steps and tempo 20; progress divided by max gives the fraction both
        // directions share.
        pitchSeek.setMax(24);
        pitchSeek.setOnSeekBarChangeListener(this);
        tempoSeek = rootView.findViewById(R.id.popup_seek_tempo);
        tempoSeek.setMax(20);
        tempoSeek.setOnSeekBarChangeListener(this);
        rootView.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        rootView.findViewById(R.id.popup_refresh_tempo).setOnClickListener(this);
        // Fills both bars and labels from the current tempo state before the view is shown.
        onEvent(TempoManager.getCurrentEvent());
        return rootView;
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof TempoManager.TempoEvent) {
            TempoManager.TempoEvent tempoEvent = (TempoManager.TempoEvent) event;
            float value;
            // A bar the user is pressing isn't moved, so an incoming event doesn't fight the
            // finger.
            if (tempoEvent.isSpeedChanged() && !tempoSeek.isPressed()) {
                value = tempoEvent.getSpeed();
                // The event value is scaled to a step count, e.g. 0.5 on the 20-step tempo bar
                // gives progress 10.
                int progress = Math.round(value * tempoSeek.getMax());
                // setProgress(0) may not report a change, so the label is updated directly
                if (progress == 0) {
                    onProgressChanged(tempoSeek, 0, false);
                } else {
                    tempoSeek.setProgress(progress);
                }
            }
            if (tempoEvent.isPitchChanged() && !pitchSeek.isPressed()) {
                value = tempoEvent.getPitch();
                int progress = Math.round(value * pitchSeek.getMax());
                if (progress == 0) {
                    onProgressChanged(pitchSeek, 0, false);
                } else {
                    pitchSeek.setProgress(progress);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Turns dialog dragging off for the whole seek gesture; onStopTrackingTouch turns it back
        // on.
        setDraggable(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: pitch progress 6 of 24 gives 0.25.
        float value = ((float) progress / seekBar.getMax());
        Log.d("TAG", "onCustomEvent: " + value);
        // Any bar other than the pitch bar is treated as the tempo bar.
        if (seekBar.getId() == R.id.popup_seek_pitch) {
            pitchText.setText(activity.getString(R.string.equalizer_pitch) + ": " + TempoManager.formatPitch(value));
            // Only user drags reach the player; programmatic updates from onEvent just relabel, so
            // an event doesn't echo back as a new setting.
            if (fromUser) MusicPlayer.getInstance().setPitch(TempoManager.toPitch(value), true);
        } else {
            tempoText.setText(activity.getString(R.string.equalizer_speed) + ": " + TempoManager.formatSpeed(value) + " x");
            if (fromUser) MusicPlayer.getInstance().setSpeed(TempoManager.toSpeed(value), true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setDraggable(true);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Views tagged "seekbar" get their thumb tinted with the theme color and are reported
        // handled; all other tags go to the base class.
        if ("seekbar".equals(tag)) {
            ((SeekBar) view).setThumbColor(theme.getThemeColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_refresh_pitch:
                // Resets pitch to 1.0 through the player.
                MusicPlayer.getInstance().setPitch(1.0f, true);
                break;
            case R.id.popup_refresh_tempo:
                MusicPlayer.getInstance().setSpeed(1.0f, true);
                break;
        }
    }
}
