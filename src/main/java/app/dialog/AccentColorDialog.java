/*
 * Uses the confirm-sheet layout as a colour picker: the title is set, the message and OK button
 * are hidden, and the negative button closes the sheet. A six-column grid of ColorListAdapter
 * swatches goes into the content area. The list is the theme's default colour followed by
 * ColorThemeFactory.presetColors, with the current theme colour marked.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.base.activity.BDialogFragment;

import app.adapter.ColorListAdapter;
import app.theme.ColorThemeFactory;
import audio.player.music.equalizer.musicplayer.R;
import theme.Theme;
import theme.ThemeManager;

/**
 * Picks the accent colour: the theme's own colour first, then the preset colours. A tap applies
 * the colour to the current theme and closes the dialog.
 */
public class AccentColorDialog extends BDialogFragment {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_sheet_confirm, container, false);
        ((TextView) view.findViewById(R.id.base_sheet_title)).setText(R.string.accent_color_title);
        view.findViewById(R.id.base_sheet_message).setVisibility(View.GONE);
        view.findViewById(R.id.base_sheet_positive).setVisibility(View.GONE);
        view.findViewById(R.id.base_sheet_negative).setOnClickListener(v -> dismiss());

        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        int[] presets = ColorThemeFactory.presetColors;
        // One extra slot at index 0 holds the default colour; e.g. 12 presets give 13 swatches,
        // with the presets shifted to indices 1 to 12.
        int[] colors = new int[presets.length + 1];
        colors[0] = theme.getDefaultThemeColor();
        System.arraycopy(presets, 0, colors, 1, presets.length);

        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 6));
        ColorListAdapter adapter = new ColorListAdapter(activity, colors);
        adapter.setSelectedColor(theme.getThemeColor());
        adapter.setOnColorClickListener((color, v, position) -> {
            // Dismisses first, then compares with the theme current at tap time, so picking the
            // colour already in use only closes the dialog.
            dismiss();
            if (color != ThemeManager.getInstance().getCurrentTheme().getThemeColor()) {
                ColorThemeFactory.getInstance().setThemeColor(color);
            }
        });
        grid.setAdapter(adapter);
        ((ViewGroup) view.findViewById(R.id.base_sheet_content)).addView(grid);
        return view;
    }
}
