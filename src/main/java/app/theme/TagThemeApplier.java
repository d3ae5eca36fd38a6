/*
 * Applies a Theme to views marked with one of a fixed set of tag strings, through a shared
 * singleton. A recognised tag returns true even when the view is not of the expected type, and
 * only an unknown tag returns false, so the result tells whether the tag belongs to this applier.
 * The divider branch keeps state on the view itself, so reapplying a theme replaces decorations
 * instead of stacking them.
 */
package app.theme;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.DividerDecoration;
import com.prisario.music.view.recycle.DividerDecoration.DividerBuilder;

import decoration.SpaceItemDecoration;
import util.ColorUtil;
import util.DensityUtil;
import utils.EditTextTint;
import util.ViewUtil;
import theme.DividerUtils;
import app.skin.NativeAdStyleListener;
import theme.Theme;

public class TagThemeApplier implements NativeAdStyleListener {

    public static final TagThemeApplier instance = new TagThemeApplier();

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("TAG_FLOATING_BUTTON".equals(tag)) {
            if (view instanceof CustomFloatingActionButton) {
                CustomFloatingActionButton button = (CustomFloatingActionButton) view;
                button.setNormalColor(theme.getThemeColor());
            }
            return true;
        } else if ("TAG_RECYCLER_LOCATION".equals(tag)) {
            if (view instanceof RecyclerLocationView) {
                RecyclerLocationView location = (RecyclerLocationView) view;
                location.setColorFilter(new LightingColorFilter(theme.getThemeColor(), 1));
            }
            return true;
        } else if ("TAG_TAB_LAYOUT".equals(tag)) {
            if (view instanceof TabLayout) {
                TabLayout layout = (TabLayout) view;
                // Unselected tabs use the secondary text color and the selected tab the main text
                // color; only the indicator takes the theme color.
                layout.setTabTextColors(theme.getSecondaryTextColor(), theme.getTextColor());
                layout.setSelectedTabIndicatorColor(theme.getThemeColor());
                // The TabLayout's first child holds the tab views. Each tab gets its own new
                // ripple drawable, so no two tabs share one Drawable instance.
                View content = layout.getChildAt(0);
                if (content instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) content;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        View child = group.getChildAt(i);
                        Drawable background = ColorUtil.getRippleDrawable(Color.TRANSPARENT, theme.getRippleColor());
                        ViewUtil.setBackground(child, background);
                    }
                }
            }
            return true;
        } else if ("TAG_RECYCLER_DIVIDER".equals(tag)) {
            if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                // The previous decoration is kept in a view tag, and removing it first stops each
                // theme change from adding one more divider.
                RecyclerView.ItemDecoration oldDecoration = (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
                if (oldDecoration != null) {
                    recyclerView.removeItemDecoration(oldDecoration);
                }
                RecyclerView.ItemDecoration itemDecoration;
                // Grid layouts get 2dp spacing instead of lines; linear lists get a TYPE_START
                // divider inset by 16dp and colored by isLight().
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    itemDecoration = new SpaceItemDecoration(DensityUtil.dp2px(recyclerView.getContext(), 2));
                } else {
                    int color = DividerUtils.getDividerColor(theme.isLight());
                    itemDecoration = new DividerBuilder(recyclerView.getContext())
                            .setColor(color)
                            .setMargin(DensityUtil.dp2px(recyclerView.getContext(), 16))
                            .setType(DividerDecoration.TYPE_START)
                            .build();
                }
                recyclerView.addItemDecoration(itemDecoration);
                // Stored under the same tag key so that the next call can find and remove it.
                recyclerView.setTag(R.id.id_recycler_divider, itemDecoration);
            }
            return true;
        } else if ("TAG_DIALOG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                // Dialog fields use the dialog text color and TAG_EDIT_TEXT below uses the normal
                // text color; both pass the theme color as the second color.
                EditTextTint.tint((EditText) view, theme.getDialogTextColor(), theme.getThemeColor());
            }
            return true;
        } else if ("TAG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                EditTextTint.tint((EditText) view, theme.getTextColor(), theme.getThemeColor());
            }
            return true;
        }
        return false;
    }
}
