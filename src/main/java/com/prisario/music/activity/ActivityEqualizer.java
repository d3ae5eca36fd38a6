/*
 * Shows and edits the user's own equalizer settings. initViews reads every control's value from
 * EqualizerSettings and attaches the listeners. Each listener writes its changed value back to
 * EqualizerSettings and then calls applyEffects. applyEffects pushes the stored settings to the
 * equalizer host, but only while no preset group in ConfigManager is enabled. The switch shows
 * isOn(), read again on each ThemeChangedEvent, and touching any control while it is off opens a
 * hint popup anchored to the switch.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import app.music.helper.ToolbarHelper;
import app.ui.EqualizerStyler;
import audioeffect.BandEqualizer;
import audioeffect.EqualizerSettings;
import equalizer.ConfigManager;
import equalizer.effect.ThemeChangedEvent;
import music.popup.EqualizerEnablePopup;
import theme.Theme;
import theme.ThemeManager;
import util.StatusBarUtil;

/**
 * The user's own equalizer: one switch over the band sliders (five or ten bands, in millibels),
 * the bass and virtualizer knobs and the reverb preset. Every change is stored in
 * EqualizerSettings; turning the switch on puts the user's settings in place of a preset group.
 * Touching a control while the switch is off shows a hint under the switch.
 */
public class ActivityEqualizer extends BaseActivity implements SeekBar.OnSeekBarListener, View.OnTouchListener {

    /**
     * Offset between a band level and its slider progress: progress = level + 1500. A level of
     * -1500 sits at progress 0 and a flat band (0) at progress 1500.
     */
    private static final int LEVEL_RANGE = 1500;
    private static final String[] LABELS_10 = {"31", "62", "125", "250", "500", "1k", "2k", "4k", "8k", "16k"};
    private static final String[] LABELS_5 = {"60", "230", "910", "3.6k", "14k"};

    private SelectBox enableBox;
    /**
     * Working copy of the band levels. The sliders edit it in place and save it whole on each
     * change, so it must hold at least as many entries as the label set chosen in initViews.
     */
    private final int[] bands = EqualizerSettings.getBands();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.equalizer);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ToolbarHelper.apply(toolbar);

        enableBox = view.findViewById(R.id.equalizer_enable);
        // Set before the listener is attached, and the listener acts only on clicks, so calls to
        // setSelected from code (such as the one in onEvent) never write settings.
        enableBox.setSelected(isOn());
        enableBox.setOnSelectChangedListener((box, click, selected) -> {
            if (click) {
                setOn(selected);
            }
        });

        ViewGroup bandGroup = view.findViewById(R.id.equalizer_bands);
        // Mode 1 shows ten band columns and any other mode five; column i edits bands[i].
        String[] labels = BandEqualizer.getMode() == 1 ? LABELS_10 : LABELS_5;
        for (int i = 0; i < labels.length; i++) {
            View column = getLayoutInflater().inflate(R.layout.activity_equalizer_band, bandGroup, false);
            ((TextView) column.findViewById(R.id.equalizer_band_label)).setText(labels[i]);
            SeekBar seekBar = column.findViewById(R.id.equalizer_band_seek);
            // Example: a stored level of -300 gives progress 1200.
            seekBar.setProgress(bands[i] + LEVEL_RANGE);
            // The band index is kept on the slider so the shared onProgressChanged knows which
            // entry to change.
            seekBar.setTag(R.id.equalizer_bands, i);
            seekBar.setOnSeekBarChangeListener(this);
            bandGroup.addView(column);
        }

        RotateStepBar bass = view.findViewById(R.id.equalizer_bass);
        // Strength is held as a fraction from 0 to 1 and mapped to the nearest knob step; onTouch
        // does the inverse, step / (STEP_COUNT - 1), so a strength of 0.5 lands on the middle
        // step.
        bass.setStep(Math.round(EqualizerSettings.getBassStrength() * (RotateStepBar.STEP_COUNT - 1)));
        bass.setOnTouchListener(this);
        RotateStepBar virtualizer = view.findViewById(R.id.equalizer_virtualizer);
        virtualizer.setStep(Math.round(EqualizerSettings.getVirtualizerStrength() * (RotateStepBar.STEP_COUNT - 1)));
        virtualizer.setOnTouchListener(this);

        Spinner reverb = view.findViewById(R.id.equalizer_reverb);
        reverb.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item,
                getResources().getTextArray(R.array.equalizer_reverb_presets)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                // Colors the collapsed spinner's text with the current theme each time that view
                // is built.
                textView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
                return textView;
            }
        });
        // Selects without animation; the stored preset index is the spinner position.
        reverb.setSelection(EqualizerSettings.getReverbPreset(), false);
        reverb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Spinner reports its initial selection once laid out. This check skips that
                // report, and any reselection of the stored preset, so the preset is only saved
                // and applied on a real change.
                if (position != EqualizerSettings.getReverbPreset()) {
                    EqualizerSettings.setReverbPreset(position);
                    applyEffects();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The user's equalizer is heard when its switch is on and no preset group is in use.
     */
    private static boolean isOn() {
        return EqualizerSettings.isEqualizerEnabled() && !ConfigManager.getInstance().isEnabled();
    }

    private void setOn(boolean on) {
        EqualizerSettings.setEqualizerEnabled(on);
        // The switch state is always stored first. Turning on while a preset group is enabled
        // hands over through setEnabled(false, true). Every other case goes through applyEffects,
        // which does nothing while a group stays enabled.
        if (on && ConfigManager.getInstance().isEnabled()) {
            // Switching the preset groups off applies the user's settings.
            ConfigManager.getInstance().setEnabled(false, true);
        } else {
            applyEffects();
        }
    }

    /**
     * Applies the stored settings again while the user's group is the one in use.
     */
    private static void applyEffects() {
        // While a preset group is enabled its settings are in force, so the user's stored settings
        // are kept but not applied.
        if (!ConfigManager.getInstance().isEnabled()) {
            ConfigManager.getInstance().getEqualizerHost().apply();
        }
    }

    private void showHintIfOff() {
        if (!isOn()) {
            new EqualizerEnablePopup(this, ThemeManager.getInstance().getCurrentTheme().getThemeColor()).show(enableBox);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are stored; the setProgress calls in initViews also reach this listener,
        // with fromUser false.
        if (fromUser) {
            // Example: progress 1200 on the third slider stores -300 in bands[2].
            bands[(Integer) seekBar.getTag(R.id.equalizer_bands)] = progress - LEVEL_RANGE;
            EqualizerSettings.setBands(bands);
            applyEffects();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        showHintIfOff();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Turns a knob to the step under the finger: the 270 degree arc opens at the bottom, from
     * -135 degrees (step 0) to 135 degrees (the last step), 0 being straight up.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        RotateStepBar knob = (RotateStepBar) v;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            knob.setPressed(true);
            // Keeps a scrolling parent from taking over the drag, so the knob keeps receiving the
            // following MOVE events.
            knob.getParent().requestDisallowInterceptTouchEvent(true);
            showHintIfOff();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            knob.setPressed(false);
            // Lifting or cancelling only clears the pressed state; the step last set during the
            // drag stays.
            return true;
        }
        // atan2 of the offset from the centre, with y flipped, gives degrees from straight up,
        // positive to the right.
        double angle = Math.toDegrees(Math.atan2(event.getX() - knob.getWidth() / 2f, knob.getHeight() / 2f - event.getY()));
        // Touches in the bottom gap clamp to the nearest end of the arc.
        angle = Math.max(-135, Math.min(135, angle));
        // Maps -135..135 onto steps 0..STEP_COUNT-1: -135 gives 0, 135 gives the last step, and 0
        // gives the middle step, rounded.
        int step = (int) Math.round((angle + 135) / 270 * (RotateStepBar.STEP_COUNT - 1));
        // Settings are written and applied only when the step changes, not on every MOVE.
        if (step != knob.getStep()) {
            knob.setStep(step);
            float strength = step / (float) (RotateStepBar.STEP_COUNT - 1);
            if (knob.getId() == R.id.equalizer_bass) {
                EqualizerSettings.setBassStrength(strength);
            } else {
                EqualizerSettings.setVirtualizerStrength(strength);
            }
            applyEffects();
        }
        // Consuming DOWN is what keeps later MOVE events coming to this listener.
        return true;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // The equalizer styler gets the first chance at each tagged view; the base activity
        // handles what it declines.
        return EqualizerStyler.styleView(this, tag, view) || super.applyTheme(theme, tag, view);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof ThemeChangedEvent) {
            // A preset group was chosen or switched off elsewhere.
            enableBox.setSelected(isOn());
        }
    }
}
