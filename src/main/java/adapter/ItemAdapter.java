/*
 * Every row holder of its subclasses gets the current theme once, when it is created, so adapters
 * built on it need not theme new rows in onCreateViewHolder.
 */
package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeManager;

/**
 * Base of the list adapters whose rows are ItemViewHolders.
 */
public abstract class ItemAdapter<VH extends ItemAdapter.ItemViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * A list row, themed by its tags when made.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
            ThemeManager.getInstance().applyTheme(itemView);
        }
    }
}
