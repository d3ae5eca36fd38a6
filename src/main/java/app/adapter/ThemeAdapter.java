/*
 * Lists picture themes behind a fixed "add picture" tile at position 0 and shows a check mark on
 * the row equal to current. Themes whose picture comes from a URL (pictureFrom 1) register their
 * row with DownloadRegistry by picture path, and the row's DownloadProgressView follows the start,
 * progress and end callbacks. A cover tap on a ready, unchecked theme prepares a copy on a thread
 * pool, then on the UI thread installs it in ThemeManager and calls setCurrentItem. setCurrentItem
 * sends a payload that only refreshes the check marks. Picking a new picture is left to the
 * activity through a system image picker.
 */
package app.adapter;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.base.activity.BActivity;
import com.prisario.music.model.download.DownloadProgressView;

import java.util.List;

import app.dialog.ThemeInfoDialog;
import app.download.DownloadListener;
import app.download.DownloadRegistry;
import app.downloader.DownloadManager;
import app.image.ImageLoader;
import app.music.helper.ShareUtil;
import theme.Theme;
import theme.ThemeManager;
import app.theme.DarkTheme;
import app.theme.GradientColorTheme;
import app.theme.PictureColorTheme;
import thread.ThreadPool;
import util.AppContext;
import util.AppDebug;
import util.DensityUtil;
import app.util.ListUtil;
import app.util.ObjectUtil;
import util.ToastUtil;
import util.ViewUtil;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The hosting activity, used for inflating, toasts, runOnUiThread, the fragment manager and
     * starting the picker.
     */
    BActivity activity;
    private List<PictureColorTheme> items;
    /**
     * The theme whose row is checked. Rows compare against it with ObjectUtil.equals, while
     * setCurrentItem compares identity.
     */
    private PictureColorTheme current;

    public ThemeAdapter(BActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = activity.getLayoutInflater();
        if (viewType == 0) {
            return new AddThemeHolder(inflater.inflate(R.layout.activity_theme_item_add, parent, false));
        }
        return new ThemeHolder(inflater.inflate(R.layout.activity_theme_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Theme rows sit one position after their list index because of the add tile; the add tile
        // itself binds nothing.
        if (holder.getItemViewType() == 1) {
            ((ThemeHolder) holder).bind(items.get(position - 1));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // On a theme row, any non-empty payload only redraws the check mark. The add tile and
        // empty payloads take the full bind.
        if (holder.getItemViewType() == 1 && !payloads.isEmpty()) {
            ((ThemeHolder) holder).updateCheck();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Keeps the caller's list reference, and addItem and removeItem change that same list in
     * place.
     */
    public void setItems(List<PictureColorTheme> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItem(PictureColorTheme item) {
        if (items != null) {
            items.add(0, item);
            // The new theme becomes list index 0, which is adapter position 1, right after the add
            // tile.
            notifyItemInserted(1);
        }
    }

    public void removeItem(PictureColorTheme item) {
        if (items != null) {
            int index = items.indexOf(item);
            if (index >= 0) {
                items.remove(index);
                // Adapter positions are one ahead of list indices: removing index 2 notifies
                // position 3. indexOf uses equals, so the first equal entry is removed.
                notifyItemRemoved(index + 1);
            }
        }
    }

    public List<PictureColorTheme> getItems() {
        return items;
    }

    public void setCurrentItem(PictureColorTheme item) {
        // Identity check: passing the same object does nothing, but an equal copy still triggers a
        // check-mark refresh.
        if (current != item) {
            current = item;
            int count = getItemCount();
            if (count > 1) {
                // count > 1 means at least one theme row exists to carry a check mark. The theme
                // rows are positions 1 to count - 1.
                notifyItemRangeChanged(1, count - 1, "updateState");
            }
        }
    }

    public PictureColorTheme getCurrentItem() {
        return current;
    }

    // Position 0 is the "add picture" item, shown only when there are themes.
    @Override
    public int getItemCount() {
        int count = ListUtil.size(items);
        // For example, 5 themes give 6 rows, while an empty or null list gives 0, hiding the add
        // tile as well.
        return count > 0 ? (count + 1) : count;
    }

    public int indexOfCurrent() {
        PictureColorTheme item = (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
        // Adds one for the add tile. If the current theme is not in the list, indexOf returns -1
        // and the result is 0, the add tile's position.
        return items.indexOf(item) + 1;
    }

    private void downloadItem(PictureColorTheme item) {
        // Works on a copy, so prepare and setCurrentTheme do not touch the list entry. The current
        // theme is captured before the background work starts.
        final PictureColorTheme copy = item.copy(false);
        final Theme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // prepare runs on the pool thread; only on success is the theme applied, back on
                // the UI thread.
                if (copy.prepare(AppContext.getInstance().getContext())) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Carry a customised theme color over to the new theme.
                            if (currentTheme.getThemeColor() != currentTheme.getDefaultThemeColor()) {
                                copy.setThemeColor(currentTheme.getThemeColor());
                            }
                            // ThemeManager receives the copy itself, while the adapter's current
                            // gets a further copy, so the check mark relies on ObjectUtil.equals
                            // rather than identity.
                            ThemeManager.getInstance().setCurrentTheme(copy);
                            setCurrentItem(copy.copy(false));
                        }
                    });
                } else {
                    ToastUtil.show(activity, R.string.failed);
                }
            }
        });
    }

    private class ThemeHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener, DownloadListener {
        private ImageView coverView;
        private ImageView checkView;
        private DownloadProgressView progressView;
        private PictureColorTheme item;

        public ThemeHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.theme_image);
            checkView = itemView.findViewById(R.id.theme_check);
            progressView = itemView.findViewById(R.id.theme_progress);
            coverView.setOnLongClickListener(this);
            coverView.setOnClickListener(this);
            progressView.setOnClickListener(this);
        }

        void bind(PictureColorTheme item) {
            this.item = item;
            // While a DarkTheme is current, no picture row shows a check.
            if (current instanceof DarkTheme) {
                ViewUtil.setInvisible(checkView, true);
            } else {
                ViewUtil.setInvisible(checkView, !ObjectUtil.equals(item, current));
            }
            loadCover(coverView, item, DensityUtil.dp2px(activity, 4.0F));
            // For URL pictures the progress state is read from DownloadManager and the row listens
            // for callbacks on that path. Every other source is set to state 3, the state in which
            // a cover tap applies the theme.
            if (item.getPictureFrom() == 1) {
                progressView.setState(DownloadManager.getState(item.getPicturePath()));
                DownloadRegistry.register(item.getPicturePath(), this);
            } else {
                progressView.setState(3);
            }
        }

        public void loadCover(ImageView view, PictureColorTheme colorTheme, int radius) {
            // Gradient themes are drawn from their start and end colors, themes with a thumbnail
            // resource use it, and all others load a URL with a default placeholder.
            if (colorTheme instanceof GradientColorTheme) {
                GradientColorTheme theme = (GradientColorTheme) colorTheme;
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{theme.getGradientStart(), theme.getGradientEnd()});
                ImageLoader.clearAndSetDrawable(view, drawable);
            } else if (colorTheme.getThumbRes() != 0) {
                ImageLoader.clearAndSetImageResource(coverView, colorTheme.getThumbRes());
            } else {
                ImageLoader.loadUrl(coverView, getThumbUrl(colorTheme), R.drawable.default_pic_v, false);
            }
        }

        private String getThumbUrl(PictureColorTheme colorTheme) {
            if (AppDebug.DEBUG) {
                Log.e("PictureHolder", "getThumbUrl:" + colorTheme.getThumbPath() + "--" + colorTheme.getPicturePath());
            }
            String url = colorTheme.getThumbPath();
            // An empty thumbnail path, or the literal text "null", falls back to the full picture
            // path.
            if (TextUtils.isEmpty(url) || "null".equals(url))
                url = colorTheme.getPicturePath();
            if (url != null) {
                // An http(s) URL maps to DownloadManager's local path, and a relative path becomes
                // an asset path. For example, "themes/a.jpg" becomes
                // "/android_asset/themes/a.jpg", while a path starting with "/" is kept as is.
                if (url.startsWith("http"))
                    url = DownloadManager.getLocalPath(url);
                else if (!url.startsWith("/"))
                    url = "/android_asset/" + url;
            }
            return url;
        }

        public void updateCheck() {
            if (current instanceof DarkTheme) {
                ViewUtil.setInvisible(checkView, true);
            } else {
                ViewUtil.setInvisible(checkView, !ObjectUtil.equals(item, current));
            }
        }

        @Override
        public void onClick(View view) {
            if (view == coverView) {
                // A cover tap applies the theme only when the picture is in state 3 and the row is
                // not already checked; other taps do nothing.
                boolean download = progressView.getState() == 3;
                boolean checked = checkView.getVisibility() == View.VISIBLE;
                if (download && !checked)
                    downloadItem(item);
            } else if (view == progressView) {
                // Starts a download only from state 0, and moves to state 1 at once so a second
                // tap does not start it again before the callbacks arrive.
                if (progressView.getState() == 0) {
                    progressView.setState(1);
                    DownloadManager.startDownload(item.getPicturePath(), this);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (item.getPictureFrom() == 2)
                ThemeInfoDialog.newInstance(item).show(activity.getSupportFragmentManager(), null);
            // Returns false, so the long press is not reported as consumed.
            return false;
        }

        @Override
        public void onDownloadProgress(String url, long currentCount, long totalCount) {
            // Callbacks are matched to the bound item's picture path; events for other URLs are
            // ignored.
            if (ObjectUtil.equals(url, item.getPicturePath())) {
                progressView.setState(2);
                // Float division: 512 of 2048 gives 0.25. A totalCount of 0 yields Infinity or
                // NaN, not an exception.
                progressView.setProgress((float) currentCount / totalCount);
            }
        }

        @Override
        public void onDownloadStart(String url) {
            if (ObjectUtil.equals(url, item.getPicturePath())) {
                progressView.setState(2);
                progressView.setProgress(0f);
            }
        }

        @Override
        public void onDownloadEnd(String url, int code) {
            if (ObjectUtil.equals(url, item.getPicturePath())) {
                // Code 0 marks the picture ready and shows success. Code 1, and any other code,
                // put the row back to state 0 so it can be retried; code 1 shows a download-failed
                // toast and other codes show ShareUtil's error tip.
                switch (code) {
                    case 0:
                        progressView.setState(3);
                        ToastUtil.show(activity, R.string.download_succeed);
                        break;
                    case 1:
                        progressView.setState(0);
                        ToastUtil.show(activity, R.string.download_failed);
                        break;
                    default:
                        progressView.setState(0);
                        ShareUtil.showErrorTip(activity);
                }
            }
        }
    }

    private class AddThemeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AddThemeHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // Opens a picker for external images; the result returns to the activity under
                // request code 1.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, 1);
            } catch (Exception e) {
                ToastUtil.show(activity, R.string.failed);
                AppDebug.logError("AddHolder", e);
            }
        }
    }
}
