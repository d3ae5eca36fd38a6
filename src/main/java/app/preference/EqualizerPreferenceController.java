/*
 * Ties the ten-band equalizer toggle to the equalizer host configuration. Its starting state is
 * read from the current band settings. Each change of this toggle re-applies the host
 * configuration.
 */
package app.preference;

import android.view.View;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import equalizer.ConfigManager;

import effect.EqualizerSupport;

/**
 * Controls the ten-band equalizer toggle. The toggle is shown only where
 * EqualizerSupport.isSupported(TEN_BANDS) is true.
 */
public class EqualizerPreferenceController extends BasePreferenceController implements PreferenceItemView.OnPreferenceChangedListener {
    public EqualizerPreferenceController(BaseActivity activity) {
        super(activity);
        PreferenceItemView view = (PreferenceItemView) activity.findViewById(R.id.preference_use_ten_bands);
        if (EqualizerSupport.isSupported(EqualizerSupport.TEN_BANDS)) {
            // The toggle starts on only when the band type equals 1; any other band type shows it
            // off.
            view.setDefaultValue(ConfigManager.getInstance().getEqualizerHost().getBandSettings().getBandType() == 1);
            view.setOnPreferenceChangedListener(this);
        } else {
            // The divider is hidden with the row, so no stray separator is left in the list.
            view.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_use_ten_bands_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView item, boolean isOn) {
        if (item.getId() == R.id.preference_use_ten_bands) {
            // isOn is not read here; apply() is called with no arguments on every change of this
            // item.
            ConfigManager.getInstance().getEqualizerHost().apply();
        }
    }
}
