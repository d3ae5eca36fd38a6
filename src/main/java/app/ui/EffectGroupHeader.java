/*
 * Builds and keeps the header shown above an effect-group list: group name, an on/off select box,
 * a system-volume slider, a boost toggle and two tip labels. The constructor wires each control
 * directly to ConfigManager or VolumeManager. Afterwards the owning screen calls bind with each
 * ThemeChangedEvent to show the current group, and syncVolume when the volume changes elsewhere.
 * The RecyclerView passed in serves both as the inflation parent and as the view whose touch
 * interception the slider suspends while dragged.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import equalizer.ConfigManager;
import audioeffect.EqualizerEnabler;
import audioeffect.EqualizerSettings;

import equalizer.effect.BaseEffectGroup;
import equalizer.effect.ThemeChangedEvent;

import util.StatusBarUtil;

import theme.ThemeManager;
import volume.VolumeManager;

public class EffectGroupHeader {

    private final ActivityEffectGroup activity;
    private final View headerView;
    private TextView groupNameView;
    private SelectBox selectBox;
    private SeekBar volumeSeek;

    public EffectGroupHeader(final ActivityEffectGroup activity, final RecyclerView recyclerView) {
        this.activity = activity;
        // Inflated against the RecyclerView without attaching, so it gets layout params suited to
        // that list but is added to it by the caller.
        headerView = activity.getLayoutInflater().inflate(R.layout.activity_effect_group_header,
                recyclerView, false);
        StatusBarUtil.fitStatusBarSpace(headerView.findViewById(R.id.status_bar_space));
        groupNameView = (TextView) headerView.findViewById(R.id.effect_group_name);
        selectBox = (SelectBox) headerView.findViewById(R.id.effect_group_select);
        selectBox.setOnSelectChangedListener(new SelectBox.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(SelectBox selectBox, boolean isTouch, boolean selected) {
                // Only touch-driven changes reach ConfigManager; selection set from code, as in
                // bind, is not written back as the enabled flag.
                if (isTouch) {
                    ConfigManager.getInstance().setEnabled(selected, true);
                }
            }
        });

        volumeSeek = (SeekBar) headerView.findViewById(R.id.effect_group_volume_seek);
        volumeSeek.setMax(VolumeManager.getInstance().getMax());
        volumeSeek.setProgress(VolumeManager.getInstance().getProgress());
        volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The initial setProgress above and the calls from syncVolume are not fromUser, so
                // they don't push the value back to VolumeManager.
                if (fromUser) {
                    VolumeManager.getInstance().setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the RecyclerView from taking the drag over as a scroll while the thumb
                // moves; interception is allowed again when tracking stops.
                recyclerView.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                recyclerView.requestDisallowInterceptTouchEvent(false);
            }
        });

        View boost = headerView.findViewById(R.id.effect_group_boost);
        // Without equalizer support the boost toggle is removed from the layout rather than
        // disabled.
        if (!EqualizerEnabler.SUPPORTED) {
            boost.setVisibility(View.GONE);
        } else {
            boost.setSelected(ConfigManager.getInstance().isBoost());
            boost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                    ConfigManager.getInstance().setBoost(v.isSelected(), true);
                    // Turning boost on raises a level below 0.3 to 0.3, so 0.1 becomes 0.3 while
                    // 0.5 stays 0.5; turning it off leaves the level unchanged.
                    if (v.isSelected() && ConfigManager.getInstance().getBoostLevel() < 0.3f) {
                        ConfigManager.getInstance().setBoostLevel(0.3f, true);
                    }
                }
            });
        }
        ((TextView) headerView.findViewById(R.id.effect_group_tip_1)).append(" : ");
        ((TextView) headerView.findViewById(R.id.effect_group_tip_2)).append(" : ");
        // Theming runs last so it covers every view configured above.
        ThemeManager.getInstance().applyTheme(headerView, activity);
    }

    public View getHeaderView() {
        return headerView;
    }

    public void bind(ThemeChangedEvent event) {
        BaseEffectGroup currentGroup = event.getGroup();
        // For a group with id -1, the name comes from a group rebuilt from EqualizerSettings'
        // current id, and both the name and the select box show unselected.
        if (currentGroup.getId() == -1) {
            BaseEffectGroup group = BaseEffectGroup.create(EqualizerSettings.getCurrentId(), true);
            groupNameView.setText(group.getName(activity));
            groupNameView.setSelected(false);
            selectBox.setSelected(false);
        } else {
            groupNameView.setText(currentGroup.getName(activity));
            selectBox.setSelected(true);
            groupNameView.setSelected(true);
        }
    }

    public void syncVolume() {
        // Skipped while the user holds the slider, so an outside volume change doesn't move the
        // thumb mid-drag.
        if (volumeSeek.isPressed()) {
            return;
        }
        volumeSeek.setProgress(VolumeManager.getInstance().getProgress());
    }

}
