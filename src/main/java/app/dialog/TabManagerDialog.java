/*
 * Shows a dialog where the user reorders library tabs by dragging a handle and toggles which tabs
 * are shown, with at least one always left on. onCreateView builds the list from a stash kept
 * across recreation or from TabStore, and wires an ItemTouchHelper that TabHolder drives from its
 * handle. Drags swap entries in TabAdapter's list and taps flip each item's selected flag, all on
 * that list. OK writes the list back through saveTabs and then closes, while cancel only closes.
 * onSaveInstanceState keeps the unsaved list so edits survive recreation.
 */
package app.dialog;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lifecycle.ActivityCallback;
import com.prisario.base.activity.BaseDialog;
import drag.ItemMoveListener;
import drag.ItemTouchCallback;
import drag.ItemTouchListener;
import app.fragment.LibraryFragment;
import player.MusicPlayer;
import resource.DrawableUtil;
import app.theme.DarkTheme;
import app.ui.TabStore;
import theme.Theme;
import theme.ThemeManager;
import util.DensityUtil;
import app.util.ListUtil;
import util.ScreenUtil;
import util.SettingsStore;

public class TabManagerDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Both are set in onCreateView; TabHolder reads touchHelper to start drags, and saveTabs and
     * onSaveInstanceState read adapter's list.
     */
    private TabAdapter adapter;
    private ItemTouchHelper touchHelper;

    public static TabManagerDialog newInstance() {
        return new TabManagerDialog();
    }

    @Override
    protected int getDialogHeight(Configuration configuration) {
        // Portrait uses the base height unchanged.
        if (ScreenUtil.isPortrait(activity)) {
            return super.getDialogHeight(configuration);
        }
        // In landscape the full content height is 456dp plus 20sp plus 20px; if that exceeds two
        // thirds of the screen (e.g. 720 on a 1080px-tall screen), the dialog is capped there.
        int height = DensityUtil.dp2px(activity, 456) + DensityUtil.sp2px(activity, 20.0f) + 20;
        int maxHeight = ScreenUtil.getScreenHeight(activity) * 2 / 3;
        if (height > maxHeight) {
            return maxHeight;
        }
        // Content that fits keeps the base height.
        return super.getDialogHeight(configuration);
    }

    private class TabHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, ItemTouchListener {
        TabStore.TabItem item;
        ImageView mDragImage;
        TextView titleText;
        ImageView selectView;

        TabHolder(View itemView) {
            super(itemView);
            mDragImage = itemView.findViewById(R.id.tab_manager_item_drag);
            titleText = itemView.findViewById(R.id.tab_manager_item_text);
            selectView = itemView.findViewById(R.id.tab_manager_item_select);
            selectView.setOnClickListener(this);
            mDragImage.setOnTouchListener(this);
            ThemeManager.getInstance().applyTheme(itemView, TabManagerDialog.this);
        }

        @Override
        public void onClick(View v) {
            // Works on the view's current selected state, so a rapid second tap toggles back.
            boolean select = !selectView.isSelected();
            if (!select) {
                // At least one tab has to stay selected
                int count = countSelected();
                // Example: with tabs A and B selected, unselecting A sees a count of 2 and
                // proceeds; then unselecting B sees 1 and is ignored.
                if (count <= 1) {
                    return;
                }
            }
            selectView.setSelected(select);
            item.selected = select;
        }

        /**
         * Counts over the whole adapter list, not just rows on screen; a null list counts as zero.
         */
        private int countSelected() {
            List<TabStore.TabItem> tabs = adapter.tabs;
            int selectedCount = 0;
            if (tabs != null) {
                for (TabStore.TabItem item : tabs) {
                    if (item.selected) {
                        selectedCount++;
                    }
                }
            }
            return selectedCount;
        }

        void bind(TabStore.TabItem tabItem) {
            // Keeps the item so onClick can write the selected flag straight into the shared list.
            item = tabItem;
            titleText.setText(TabStore.getTabTitle(activity, item.type, true));
            selectView.setSelected(item.selected);
            // Recycled rows may still be dimmed from an earlier drag, so opacity is reset on every
            // bind.
            itemView.setAlpha(1f);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A press on the handle starts the drag at once; long-press dragging is turned off in
            // onCreateView, so the handle is the only way to drag.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchHelper.startDrag(this);
                // Consumes the down event so the row doesn't also treat it as a click.
                return true;
            }
            return false;
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is the item being dragged; onItemClear restores it.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
        }
    }

    private class TabAdapter extends RecyclerView.Adapter<TabHolder> implements ItemMoveListener {
        LayoutInflater inflater;
        List<TabStore.TabItem> tabs;

        TabAdapter(LayoutInflater inflater, List<TabStore.TabItem> tabs) {
            this.tabs = tabs;
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Out-of-range positions, including -1, are ignored; a null list is left alone.
            if (tabs != null) {
                if (fromPosition >= getItemCount() || toPosition >= getItemCount()
                        || fromPosition <= -1 || toPosition <= -1) {
                    return;
                }
                // Swaps rather than removing and reinserting, so a move from 0 to 1 in [A, B, C]
                // gives [B, A, C].
                Collections.swap(tabs, fromPosition, toPosition);
            }
        }

        @Override
        public void onBindViewHolder(TabHolder holder, int position) {
            holder.bind(tabs.get(position));
        }

        @Override
        public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabHolder(inflater.inflate(R.layout.dialog_tab_manager_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No break: OK saves and then falls into cancel's dismiss, so both buttons close the
            // dialog.
            case R.id.dialog_button_ok:
                saveTabs();
            case R.id.dialog_button_cancel:
                dismiss();
                break;
        }
    }

    private CharSequence buildTitle() {
        String content = activity.getResources().getString(R.string.tab_manager_title);
        SpannableString spannableString = new SpannableString(content);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        // The dark theme gets the light-colored icon variant, every other theme the black one.
        Drawable image = DrawableUtil.getDrawable(activity, theme instanceof DarkTheme ?
                R.drawable.vector_item_drag : R.drawable.vector_item_drag_black);
        if (image != null) {
            // The icon is drawn as a 24dp square.
            int size = DensityUtil.dp2px(activity, 24f);
            image.setBounds(0, 0, size, size);
            ImageSpan span = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            // The "%s" placeholder in the title is shown as the drag icon
            int pos = content.indexOf("%s");
            // The title string must contain "%s"; those two characters are covered by the icon
            // span.
            spannableString.setSpan(span, pos, pos + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tab_manager, null);
        ((TextView) view.findViewById(R.id.tab_manager_title)).setText(buildTitle());
        RecyclerView recyclerView = view.findViewById(R.id.tab_manager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        ItemTouchCallback callback = new ItemTouchCallback(null);
        callback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        // Only a recreated dialog looks for stashed items, under the same key onSaveInstanceState
        // writes; a fresh dialog, or a missing stash, loads the stored tabs.
        List<TabStore.TabItem> data = savedInstanceState != null ? (List<TabStore.TabItem>) SettingsStore.get("DialogTabManagerItems", true) : null;
        if (data == null) {
            data = TabStore.getTabItems();
        }
        adapter = new TabAdapter(inflater, data);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stashes the live list, with unsaved order and selection, so a rotation keeps the edits.
        SettingsStore.put("DialogTabManagerItems", adapter.tabs);
    }

    private void saveTabs() {
        List<TabStore.TabItem> tabs = adapter.tabs;
        // Nothing is written or rebuilt when the edited list matches the stored one.
        if (!ListUtil.isEqual(tabs, TabStore.getTabItems())) {
            TabStore.setTabItems(tabs);
            // Loops over a copy, so changes to the registered callbacks during fragment
            // replacement don't affect the iteration.
            List<ActivityCallback> callbacks = new ArrayList<>(MusicPlayer.getInstance().getActivityCallbacks());
            for (ActivityCallback callback : callbacks) {
                // Each MainActivity swaps in a new LibraryFragment so its tabs are rebuilt from
                // the new setting.
                if (callback instanceof MainActivity) {
                    ((MainActivity) callback).replaceFragment(new LibraryFragment(), false, false);
                }
            }
        }
    }
}
