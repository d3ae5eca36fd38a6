/*
 * Shows a themed single-choice list backed directly by its builder. The adapter reads the items,
 * selected index and check drawable from it on every redraw. A tap writes the new index back into
 * that builder, refreshes the rows and then calls the item listener. show follows ConfirmDialog's,
 * sharing its width rule and DialogManager registration.
 */
package dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.lb.library.dialog.DialogManager;
import com.prisario.base.activity.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import app.skin.NativeAdStyleListener;
import audio.player.music.equalizer.musicplayer.R;
import theme.Theme;
import theme.ThemeManager;

/**
 * A themed single-choice list. The selected row shows the check drawable; a tap moves the check
 * and goes to the item listener, which closes the dialog.
 */
public class ListDialog extends AppCompatDialog implements NativeAdStyleListener {

    public static class ListDialogBuilder {
        public String title;
        public List<String> items = new ArrayList<>();
        /**
         * The row shown checked; -1 for none.
         */
        public int selectedIndex = -1;
        /**
         * The check drawable of a row, a selector on the selected state.
         */
        public int checkDrawable = R.drawable.vector_single_check_selector;
        public AdapterView.OnItemClickListener itemClickListener;
    }

    /**
     * Kept, not copied: taps change its selectedIndex, so the caller's builder holds the last
     * choice.
     */
    private final ListDialogBuilder builder;
    private final ItemAdapter adapter = new ItemAdapter();

    private ListDialog(Context context, ListDialogBuilder builder) {
        super(context);
        this.builder = builder;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.base_list_dialog, null);
        TextView titleView = view.findViewById(R.id.base_list_title);
        if (TextUtils.isEmpty(builder.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(builder.title);
        }
        ListView listView = view.findViewById(R.id.base_list_items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // Stored before the listener runs, so the listener already sees the new index in the
            // builder.
            this.builder.selectedIndex = position;
            // Redraws the rows so the check leaves the old row.
            adapter.notifyDataSetChanged();
            if (this.builder.itemClickListener != null) {
                this.builder.itemClickListener.onItemClick(parent, itemView, position, id);
            }
        });
        // A negative index skips scrolling; otherwise the list scrolls to bring the selected row
        // into view.
        if (builder.selectedIndex >= 0) {
            listView.setSelection(builder.selectedIndex);
        }
        setContentView(view);
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        getWindow().setBackgroundDrawable(theme.getDialogBackground());
        ThemeManager.getInstance().applyTheme(view, theme, this);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return BaseDialog.applyDialogTag(theme, tag, view);
    }

    /**
     * Shows the dialog unless the activity is finishing.
     *
     * @return the dialog, or null when it was not shown
     */
    public static ListDialog show(Activity activity, ListDialogBuilder builder) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ListDialog dialog = new ListDialog(activity, builder);
        dialog.show();
        // Reuses ConfirmDialog's package-visible width rule so both dialogs have the same width.
        ConfirmDialog.fitWidth(activity, dialog.getWindow());
        DialogManager.register(dialog);
        return dialog;
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the builder's list on every call; a change to it shows only after
            // notifyDataSetChanged.
            return builder.items.size();
        }

        @Override
        public String getItem(int position) {
            return builder.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items have no key of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // The theme is applied only to newly inflated rows; recycled rows already carry it.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.base_list_dialog_item, parent, false);
                ThemeManager.getInstance().applyTheme(view, ListDialog.this);
            }
            ((TextView) view.findViewById(R.id.base_list_item_text)).setText(getItem(position));
            ImageView checkView = view.findViewById(R.id.base_list_item_check);
            checkView.setImageResource(builder.checkDrawable);
            // The selector shows checked only on the row whose position matches selectedIndex;
            // with -1 no row matches.
            checkView.setSelected(position == builder.selectedIndex);
            return view;
        }
    }
}
