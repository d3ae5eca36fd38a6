/*
 * Subclasses supply the rows through createItems and react to taps in onItemClick. WindowPopup
 * calls getLayoutRes and onCreateContent during init, so createItems is read once per build and
 * the rows stay the same while the window exists. Each item gets an inflated row whose title,
 * description, arrow and check mark are set from it.
 */
package popupbase;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import audio.player.music.equalizer.musicplayer.R;
import util.DensityUtil;

/**
 * A popup menu: one row per item from createItems, with an optional second line, an arrow for
 * submenus and a check mark for the current choice. A tap goes to onItemClick, which dismisses the popup itself.
 */
public abstract class MenuPopup<A extends BaseActivity> extends WindowPopup<A> {

    public MenuPopup(A activity, boolean initNow) {
        super(activity, initNow);
    }

    protected abstract List<MenuItem> createItems();

    protected abstract void onItemClick(MenuItem menuItem);

    @Override
    protected int getLayoutRes() {
        return R.layout.base_popup_menu;
    }

    @Override
    protected void onCreateContent(View content) {
        ViewGroup list = content.findViewById(R.id.base_popup_list);
        // A minimum width of 180 dp, converted to pixels for this activity's density, so short
        // titles don't make a narrow menu.
        list.setMinimumWidth(DensityUtil.dp2px(activity, 180));
        LayoutInflater inflater = activity.getLayoutInflater();
        for (final MenuItem item : createItems()) {
            View row = inflater.inflate(R.layout.base_popup_item, list, false);
            ((TextView) row.findViewById(R.id.base_popup_item_title)).setText(item.getTitleRes());
            TextView descriptionView = row.findViewById(R.id.base_popup_item_description);
            // The description view is only ever shown here, never hidden, so the layout's default
            // decides how an item without one looks.
            if (!TextUtils.isEmpty(item.getDescription())) {
                descriptionView.setText(item.getDescription());
                descriptionView.setVisibility(View.VISIBLE);
            }
            ImageView arrowView = row.findViewById(R.id.base_popup_item_arrow);
            arrowView.setVisibility(item.isSubmenu() ? View.VISIBLE : View.GONE);
            ImageView checkView = row.findViewById(R.id.base_popup_item_check);
            checkView.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
            // Each listener captures its own item, so a tap reports that row's item.
            row.setOnClickListener(v -> onItemClick(item));
            list.addView(row);
        }
    }
}
