/*
 * Builds a bottom menu in a fixed order. onCreate passes any arguments to readArguments.
 * createContentView then inflates the dialog, lets addContent fill the area above the grid, and
 * attaches an ActionMenu grid over createMenuItems that routes taps to onMenuItemClick. The title
 * width and the number of grid columns depend on the configuration, and onConfigurationChanged
 * recomputes both so a rotation updates them without rebuilding the dialog.
 */
package basedialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.base.activity.BDialogFragment;

import java.util.List;

import audio.player.music.equalizer.musicplayer.R;
import util.DensityUtil;
import util.ScreenUtil;

/**
 * Bottom menu: a header (title and one action icon, hidden until bindHeader shows it), then a grid
 * of the items from createMenuItems. A tap on an item goes to onMenuItemClick. The arguments are
 * handed to readArguments before the view is built.
 */
public abstract class BaseMenuDialog extends BDialogFragment {

    /**
     * The header title, set by addContent.
     */
    protected TextView titleView;
    /**
     * Kept so onConfigurationChanged can change the column count of the existing layout manager.
     */
    private RecyclerView gridView;

    protected abstract List<ActionMenu.ActionMenuItem> createMenuItems();

    protected abstract void onMenuItemClick(ActionMenu.ActionMenuItem item);

    protected void readArguments(Bundle bundle) {
    }

    /**
     * Fills the header. A dialog with a header of its own overrides addContent instead.
     */
    protected void bindHeader(View header, TextView title, ImageView action) {
    }

    /**
     * Adds what goes above the grid: by default the standard header, filled by bindHeader.
     */
    protected void addContent(LayoutInflater inflater, LinearLayout layoutContent) {
        View header = inflater.inflate(R.layout.base_menu_header, layoutContent, false);
        layoutContent.addView(header);
        titleView = header.findViewById(R.id.base_menu_title);
        titleView.setMaxWidth(getTitleMaxWidth(getResources().getConfiguration()));
        // bindHeader runs after the title width is set. It receives the action icon found in the
        // same header.
        bindHeader(header, titleView, (ImageView) header.findViewById(R.id.base_menu_action));
    }

    /**
     * The title leaves room for two 48dp icons and the 16dp margins.
     */
    protected int getTitleMaxWidth(Configuration configuration) {
        // Example: a 360dp-wide screen gives 360dp minus 128dp, so the title may be at most 232dp
        // wide, converted to pixels.
        int width = DensityUtil.dp2px(activity, configuration.screenWidthDp);
        return width - DensityUtil.dp2px(activity, 48 * 2 + 16 * 2);
    }

    private int getSpanCount(Configuration configuration) {
        // Four columns in portrait, six in any other orientation.
        return ScreenUtil.isPortraitConfiguration(configuration) ? 4 : 6;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Called only when arguments exist, and before createContentView, so fields set here
            // are ready when createMenuItems and bindHeader run.
            readArguments(getArguments());
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_menu_dialog, container, false);
        addContent(inflater, (LinearLayout) view.findViewById(R.id.base_menu_content));
        gridView = view.findViewById(R.id.base_menu_grid);
        gridView.setLayoutManager(new GridLayoutManager(activity, getSpanCount(getResources().getConfiguration())));
        // The dialog itself is passed as the style listener, so grid cells are themed like the
        // rest of the dialog.
        gridView.setAdapter(new ActionMenu(inflater, createMenuItems(), this, this::onMenuItemClick));
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // titleView stays null when a subclass's addContent does not set it, and gridView is null
        // before the view is built.
        if (titleView != null) {
            titleView.setMaxWidth(getTitleMaxWidth(newConfig));
        }
        if (gridView != null) {
            ((GridLayoutManager) gridView.getLayoutManager()).setSpanCount(getSpanCount(newConfig));
        }
    }
}
