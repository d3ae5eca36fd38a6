/*
 * A dialog for choosing shake sensitivity, with a seek bar, minus and plus buttons, a reset button
 * and an OK button. The level is kept as the fraction progress divided by max. onCreateView turns
 * it into a bar position, and OK turns the position back into a fraction. The number label shows
 * progress plus one. Only OK saves anything: it writes the level to MusicPreferences and
 * ShakeManager, posts a RefreshEvent through the activity, and closes the dialog.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.base.activity.BaseDialog;

import app.music.helper.MusicPreferences;

import player.ShakeManager;

import theme.Theme;

import util.ColorUtil;
import util.ViewUtil;

import com.prisario.music.view.SeekBar;

public class ShakeLevelDialog extends BaseDialog implements View.OnClickListener, SeekBar.OnSeekBarListener {
    /**
     * Set in onCreateView. onClick reads and moves it.
     */
    private SeekBar seekBar;
    private TextView textNumber;

    /**
     * An empty event posted after a new level is saved, to tell listeners to refresh.
     */
    public static class RefreshEvent {
    }

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    /**
     * The level is saved to preferences, then applied to ShakeManager, and only then announced.
     */
    private void saveLevel(float level) {
        MusicPreferences.getInstance().setShakeLevel(level);
        ShakeManager.getInstance().setLevel(level);
        this.activity.postEvent(new RefreshEvent());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label is one-based, so progress 0 shows "1".
        this.textNumber.setText(String.valueOf(progress + 1));
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Each of the two tags returns true even when the view is not the expected type, so the
        // base class never themes it.
        if ("dialogImageThemeButton".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getThemeColor()));
                ViewUtil.setBackground(view, ColorUtil.createSelector(0, theme.getBackgroundColor()));
            }
            return true;
        } else if (!"dialogSeekBar".equals(tag)) {
            return super.applyTheme(theme, tag, view);
        } else {
            if (view instanceof SeekBar) {
                SeekBar bar = (SeekBar) view;
                bar.setThumbColor(theme.getThemeColor());
                bar.setProgressDrawable(ColorUtil.createProgressDrawable(theme.getBackgroundColor(), theme.getThemeColor(), 4));
            }
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_ok:
                // The level saved is a fraction of the maximum. For example, progress 6 on a bar
                // with max 10 saves 0.6.
                saveLevel((float) this.seekBar.getProgress() / this.seekBar.getMax());
                dismiss();
                return;
            case R.id.dialog_button_reset:
                // Reset moves the bar to half the maximum, rounded down: a max of 9 gives progress
                // 4. This is not saved until OK is pressed.
                this.seekBar.setProgress((int) (this.seekBar.getMax() * 0.5f), false);
                return;
            case R.id.shake_level_minus:
                // Minus and plus move one step at a time, clamped to the range from 0 to max.
                this.seekBar.setProgress(Math.max(0, this.seekBar.getProgress() - 1), false);
                return;
            case R.id.shake_level_plus:
                this.seekBar.setProgress(Math.min(this.seekBar.getMax(), this.seekBar.getProgress() + 1), false);
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_shake_level, null);
        this.textNumber = (TextView) view.findViewById(R.id.shake_level_number);
        this.seekBar = (SeekBar) view.findViewById(R.id.shake_level_seek);
        this.seekBar.setOnSeekBarChangeListener(this);
        float shakeLevel = MusicPreferences.getInstance().getShakeLevel();
        // The saved fraction is turned back into a position and rounded down. For example, a level
        // of 0.55 with max 10 puts the bar at 5, so pressing OK would save 0.5.
        this.seekBar.setProgress((int) (this.seekBar.getMax() * shakeLevel), false);
        view.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        view.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }
}
