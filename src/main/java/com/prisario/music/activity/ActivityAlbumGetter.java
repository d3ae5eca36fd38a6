/*
 * Lets the user pick album artwork found online for the album passed in through DataHolder under
 * the key "AlbumData". On start it shows a cancelable searching dialog and runs AlbumFetchTask on
 * the shared thread pool. The task calls AlbumImageFinder.findImages off the UI thread and posts
 * the list back to showResults, which fills the grid and toggles the empty text. Tapping a cell
 * saves that URL as the album's image and leaves the screen.
 */
package com.prisario.music.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.image.AlbumImageFinder;
import com.prisario.music.model.image.AlbumImageLoader;
import com.prisario.music.model.image.AlbumSearchEngine;
import com.lb.library.DataHolder;
import util.DensityUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import com.lb.library.dialog.DialogManager;
import com.lb.library.progress.ProgressDialogUtil;
import thread.ThreadPool;

import app.theme.TagThemeApplier;
import player.core.music.util.ToolbarUtil;
import theme.Theme;
import theme.ThemeManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityAlbumGetter extends BaseActivity {
  private AlbumAdapter adapter;
  /**
   * Set once in initViews and read by the view holders when a picked image is saved; null makes
   * the activity finish.
   */
  private AlbumData albumData;
  private TextView emptyText;
  private GridLayoutManager layoutManager;

  private RecyclerView recyclerView;

  /**
   * Only the second description string becomes a clickable link to the search engine's URL for
   * this artist and album, and without albumData the text stays plain. For example, if desc1 has
   * 10 chars and desc2 has 5, the span covers indices 10 to 15.
   */
  private CharSequence createDescription() {
    String desc1 = getString(R.string.net_picture_description_1);
    String desc2 = getString(R.string.net_picture_description_2);
    SpannableString text = new SpannableString(desc1 + desc2);

    AlbumSearchEngine searchEngine = AlbumImageFinder.getSearchEngine(this);
    if (albumData != null) {
      text.setSpan(
          new URLSpan(searchEngine.getSearchUrl(albumData.artist, albumData.album)),
          desc1.length(),
          desc1.length() + desc2.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return text;
  }

  private void showSearchingProgress() {
    ProgressDialogUtil.Builder builder = ProgressDialogUtil.Builder.create(this);
    builder.message = getString(R.string.searching);
    builder.messageTextSize = DensityUtil.sp2px(this, 16);
    builder.cancelable = true;
    builder.cancelOnTouchOutside = true;
    builder.dimEnabled = false;
    // Back inside the dialog is consumed and forwarded to the activity's back handling, so one
    // press leaves the screen rather than only closing the dialog.
    builder.onKeyListener = (dialog, keyCode, event) -> {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        onBackPressed();
        return true;
      }
      return false;
    };
    ProgressDialogUtil.show(this, builder);
  }

  @Override
  public void onThemeChanged(Theme theme) {
    super.onThemeChanged(theme);
    ThemeManager.getInstance().applyTag(recyclerView, TagThemeApplier.instance, "TAG_RECYCLER_DIVIDER");
  }

  @Override
  protected void initViews(View view, Bundle savedInstanceState) {
    View statusBarSpace = view.findViewById(R.id.status_bar_space);
    StatusBarUtil.fitStatusBarSpace(statusBarSpace);
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.vector_menu_back);
    toolbar.setTitle(R.string.album_from_net);
    toolbar.setNavigationOnClickListener(v -> onBackPressed());
    ToolbarUtil.tintToolbar(toolbar);

    // The result can be null, which is checked once the views are set up.
    albumData = (AlbumData) DataHolder.get("AlbumData", false);
    recyclerView = findViewById(R.id.recycler_view);
    // Four columns in portrait, six otherwise; onConfigurationChanged applies the same rule when
    // the orientation changes without recreation.
    int spanCount = ScreenUtil.isPortrait(this) ? 4 : 6;
    layoutManager = new GridLayoutManager(this, spanCount);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new AlbumAdapter(getLayoutInflater());
    recyclerView.setAdapter(adapter);
    emptyText = findViewById(R.id.empty_text);

    // The text is set before the null check, and LinkMovementMethod is what makes the URL span
    // respond to taps.
    TextView descriptionView = findViewById(R.id.album_getter_description);
    descriptionView.setText(createDescription());
    descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

    // With no album to search for, the screen closes before the dialog or the background task
    // starts.
    if (albumData == null) {
      finish();
      return;
    }

    showSearchingProgress();
    // The task holds the activity only weakly, so a slow search does not keep a finished activity
    // in memory.
    ThreadPool.getExecutor().execute(new AlbumFetchTask(this, albumData.artist, albumData.album));
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_album_getter;
  }

  /**
   * A null list means the lookup failed: it only shows a toast and keeps any earlier results,
   * while an empty list clears the grid. Either way the empty text is shown exactly when the
   * adapter has no items.
   */
  public void showResults(List<String> urls) {
    // Drops a result that arrives after destruction or before initViews created the adapter.
    if (adapter == null || isDestroyed()) {
      return;
    }
    DialogManager.dismissAll();
    if (urls == null) {
      Toast.makeText(this, R.string.get_net_data_failed, Toast.LENGTH_SHORT).show();
    } else {
      adapter.setUrls(urls);
    }
    emptyText.setVisibility(adapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (layoutManager != null) {
      layoutManager.setSpanCount(ScreenUtil.isPortraitConfiguration(newConfig) ? 4 : 6);
    }
  }

  @Override
  protected void onDestroy() {
    // Closes the searching dialog before the window goes away.
    DialogManager.dismissAll();
    super.onDestroy();
  }

  @Override
  public boolean applyTheme(Theme theme, Object tag, View view) {
    return super.applyTheme(theme, tag, view);
  }

  private static class AlbumFetchTask implements Runnable {

    private WeakReference<ActivityAlbumGetter> activityRef;
    private String artist;
    private String album;

    AlbumFetchTask(ActivityAlbumGetter activity, String artist, String album) {
      this.activityRef = new WeakReference<>(activity);
      this.artist = artist;
      this.album = album;
    }

    @Override
    public void run() {
      // Skips the network lookup if the activity is already gone.
      if (activityRef.get() == null) {
        return;
      }

      final List<String> urls = AlbumImageFinder.findImages(artist, album);
      // Read again after the slow call because the activity may have been collected or destroyed
      // meanwhile; showResults repeats the destroyed check since the posted runnable can run later
      // still.
      final ActivityAlbumGetter activity = activityRef.get();
      if (activity != null && !activity.isDestroyed()) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            activity.showResults(urls);
          }
        });
      }
    }
  }

  private class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {

    private LayoutInflater inflater;
    private List<String> urls;

    AlbumAdapter(LayoutInflater inflater) {
      this.inflater = inflater;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
      holder.bind(urls.get(position));
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new AlbumViewHolder(inflater.inflate(R.layout.item_album_getter, parent, false));
    }

    void setUrls(List<String> urls) {
      this.urls = urls;
      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      // A null list counts as empty, so onBindViewHolder is not reached before setUrls.
      return urls == null ? 0 : urls.size();
    }
  }

  private class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private String url;
    private ImageView imageView;


    AlbumViewHolder(View itemView) {
      super(itemView);
      // The item layout's root view must be an ImageView for this cast.
      imageView = (ImageView) itemView;
      itemView.setOnClickListener(this);
    }

    /**
     * Keeps the URL so a click saves the picture this recycled cell currently shows; the default
     * music drawable appears while it loads.
     */
    void bind(String url) {
      this.url = url;
      AlbumImageLoader.loadImage(imageView, url, R.drawable.vector_default_music, true);
    }

    @Override
    public void onClick(View v) {
      AlbumImageLoader.saveAlbumImage(albumData, url);
      onBackPressed();
    }
  }
}
