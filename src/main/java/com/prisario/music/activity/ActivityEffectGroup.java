/*
 * Lists the sound-effect preset groups in one RecyclerView. Its first row is the EffectGroupHeader
 * view and each following row is one group id. The header is bound to the current group at start
 * and again on every ThemeChangedEvent, which also redraws the rows so the check follows the group
 * in use. The header's volume is resynced when the screen resumes and after each volume key.
 * Tapping a row calls ConfigManager.setPreset with that row's id.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import app.ui.EffectGroupHeader;
import app.ui.EqualizerStyler;
import equalizer.ConfigManager;
import equalizer.effect.BaseEffectGroup;
import equalizer.effect.ThemeChangedEvent;
import theme.Theme;
import theme.ThemeManager;

/**
 * The sound-effect presets: a header with the switch of the preset groups, the volume and the
 * boost, then one row per preset group. A tap on a row makes that group the one in use.
 */
public class ActivityEffectGroup extends BaseActivity {

    /** Ids of the preset groups, as BaseEffectGroup.create takes them. */
    private static final int GROUP_COUNT = 6;

    /**
     * Created in initViews before the adapter is attached, because the adapter's first row uses
     * its view.
     */
    private EffectGroupHeader header;
    private final GroupAdapter adapter = new GroupAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.effect_group_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        header = new EffectGroupHeader(this, recyclerView);
        // The group in use is wrapped in the same event type that later changes arrive in, so a
        // single bind path serves both.
        header.bind(new ThemeChangedEvent(ConfigManager.getInstance().getEffectGroup()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The volume may have changed while the screen was in the background.
        header.syncVolume();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key is handled first, so the header then reads the new level.
        boolean handled = super.onKeyUp(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            header.syncVolume();
        }
        return handled;
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof ThemeChangedEvent) {
            header.bind((ThemeChangedEvent) event);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // Equalizer-specific tags are styled first. Every other tag falls back to the base theme.
        return EqualizerStyler.styleView(this, tag, view) || super.applyTheme(theme, tag, view);
    }

    private class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // One header row plus one row per group: group ids 0 to 5 sit at positions 1 to 6.
            return GROUP_COUNT + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the header and view type 1 is a group row.
            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (viewType == 0) {
                // There is only one header row, so the header's single view serves as its holder.
                itemView = header.getHeaderView();
            } else {
                itemView = getLayoutInflater().inflate(R.layout.activity_effect_group_item, parent, false);
                // Rows are themed once at creation and keep that theme when recycled.
                ThemeManager.getInstance().applyTheme(itemView, ActivityEffectGroup.this);
            }
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                return;
            }
            // Position 3, for example, is group id 2.
            final int id = position - 1;
            // A group object is created for each bind to read its display name.
            BaseEffectGroup group = BaseEffectGroup.create(id, true);
            ((TextView) holder.itemView.findViewById(R.id.effect_group_item_name)).setText(group.getName(ActivityEffectGroup.this));
            holder.itemView.findViewById(R.id.effect_group_item_check)
                    .setSelected(ConfigManager.getInstance().getEffectGroup().getId() == id);
            // id is final, so each row's listener keeps its own group.
            holder.itemView.setOnClickListener(v -> ConfigManager.getInstance().setPreset(id, true));
        }
    }
}
