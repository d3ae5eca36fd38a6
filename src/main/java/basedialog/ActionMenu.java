/*
 * RecyclerView adapter that turns a list of ActionMenuItem into grid cells, each inflated from
 * base_menu_item and themed once when created. Binding copies the item's icon and title resources
 * into the cell and remembers the item on its holder. A tap then passes that same item to the
 * click listener. ActionMenuItem is an immutable pair of resource ids made through create.
 */
package basedialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.skin.NativeAdStyleListener;
import audio.player.music.equalizer.musicplayer.R;
import theme.ThemeManager;

/**
 * The grid of a menu dialog: one cell per item, an icon above its label.
 */
public class ActionMenu extends RecyclerView.Adapter<ActionMenu.ItemHolder> {

    /**
     * Receives the item the user tapped.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(ActionMenuItem item);
    }

    private final LayoutInflater inflater;
    /**
     * Not copied. The adapter reads it by position on every bind, so a change to the list must be
     * followed by a RecyclerView notify call.
     */
    private final List<ActionMenuItem> items;
    private final NativeAdStyleListener styleListener;
    private final OnMenuItemClickListener clickListener;

    /**
     * @param styleListener themes the tagged views of each cell, like the rest of the dialog
     */
    public ActionMenu(LayoutInflater inflater, List<ActionMenuItem> items, NativeAdStyleListener styleListener,
                      OnMenuItemClickListener clickListener) {
        this.inflater = inflater;
        this.items = items;
        this.styleListener = styleListener;
        this.clickListener = clickListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.base_menu_item, parent, false);
        // Themed once per created cell rather than on every bind, since a recycled cell keeps its
        // styling and only the icon and text change.
        ThemeManager.getInstance().applyTheme(view, styleListener);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Binds by position into the shared list, which also refreshes the holder's remembered
        // item for taps.
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView titleView;
        private ActionMenuItem item;

        ItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.base_menu_item_icon);
            titleView = itemView.findViewById(R.id.base_menu_item_title);
            // One listener per holder, set once. It reads the bound item at tap time, so a
            // recycled cell reports the item it currently shows.
            itemView.setOnClickListener(this);
        }

        void bind(ActionMenuItem item) {
            this.item = item;
            iconView.setImageResource(item.getIconRes());
            titleView.setText(item.getTitleRes());
        }

        @Override
        public void onClick(View v) {
            // Null only before the first bind; a tap then is ignored.
            if (item != null) {
                clickListener.onMenuItemClick(item);
            }
        }
    }

    /**
     * One entry of a menu dialog. The title resource also identifies the entry when it is tapped.
     */
    public static class ActionMenuItem {
        /**
         * Both are Android resource ids. titleRes also serves as the key a click handler compares
         * against to tell entries apart.
         */
        private final int titleRes;
        private final int iconRes;

        /**
         * Private, so items are made only through create, which carries the resource annotations.
         */
        private ActionMenuItem(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public static ActionMenuItem create(@StringRes int titleRes, @DrawableRes int iconRes) {
            return new ActionMenuItem(titleRes, iconRes);
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }
}
