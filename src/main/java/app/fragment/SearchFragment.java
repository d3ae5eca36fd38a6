/*
 * Runs the search screen: a SearchView added to the toolbar filters a grouped list of tracks,
 * albums, artists and folders. refreshMusicList starts loading, and the groups that loadData
 * builds from MusicLibrary reach the adapter in onUpdate. Each group keeps the visibility of the
 * group at the same position in the previous result. Typing filters the adapter and toggles the
 * empty view. Clicking a track plays it with a queue taken from the tracks group, and clicking a
 * set opens it or its menu dialog.
 */
package app.fragment;

import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.search.SearchAdapter;
import app.search.SearchGroup;
import app.search.SearchItem;
import app.search.MusicItem;
import app.search.SetItem;

import java.util.ArrayList;
import java.util.List;

import app.ui.EmptyViewHelper;
import app.util.ListUtil;
import util.StatusBarUtil;
import app.util.KeyboardUtil;
import theme.ThemeManager;
import app.theme.TagThemeApplier;
import theme.Theme;
import data.MusicLibrary;
import app.dialog.MusicSetMenuDialog;
import app.dialog.MusicMenuDialog;
import base.BaseFragment;
import app.music.helper.MusicPreferences;
import player.MusicPlayer;

public class SearchFragment extends BaseFragment
    implements SearchView.OnQueryTextListener, SearchAdapter.OnItemClickListener {
  private MusicRecyclerView musicList;
  private SearchView searchView;
  private SearchAdapter searchAdapter;
  private EmptyViewHelper emptyViewHelper;
  /**
   * Set only in the constructor. It is used to load the tracks group and passed to the track menu
   * dialog.
   */
  private MusicSet musicSet;

  public SearchFragment() {
    this.musicSet = MusicSet.getEmpty();
  }

  public static SearchFragment newInstance() {
    return new SearchFragment();
  }

  /**
   * Builds the play queue from the first group, which loadData always makes the tracks group. It
   * uses either the filtered results or all items. It returns null when there are no groups, the
   * chosen list is empty, or its first item is not a MusicItem. For example, a query matching
   * three tracks in results mode yields those three songs. Only the first item's type is checked
   * before every item is cast.
   */
  private List<Music> collectMusic(SearchAdapter adapter, boolean useSearchResults) {
    List<SearchGroup> groups = adapter.getGroups();
    int groupSize = ListUtil.size(groups);
    if (groupSize == 0) {
      return null;
    }
    SearchGroup first = groups.get(0);
    List<SearchItem> items = useSearchResults ? first.getResults() : first.getAllItems();
    int count = ListUtil.size(items);
    if (count == 0) {
      return null;
    }
    if (!(items.get(0) instanceof MusicItem)) {
      return null;
    }
    return ListUtil.map(items, SearchFragment::toMusic);
  }

  private static Music toMusic(SearchItem item) {
    return ((MusicItem) item).getMusic();
  }

  @Override
  public boolean applyTheme(Theme theme, Object data, View view) {
    if ("editText".equals(data)) {
      EditText editText = (EditText) view;
      editText.setTextColor(theme.getTextColor());
      editText.setHintTextColor(theme.getThemeColor());
      return true;
    } else if ("searchViewBackground".equals(data)) {
      // Tints the search box background by multiplying its color with the theme color.
      view.getBackground()
          .setColorFilter(
              new LightingColorFilter(theme.getThemeColor(), 1));
      return true;
    }
    return super.applyTheme(theme, data, view);
  }

  @Override
  public void onThemeChanged(Theme theme) {
    super.onThemeChanged(theme);
    // Reapplies the divider-tag theme to the recycler so its dividers pick up the new theme.
    ThemeManager.getInstance().applyTag(musicList, TagThemeApplier.instance, "TAG_RECYCLER_DIVIDER");
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_search;
  }

  @Override
  public void onBackPressed() {
    // Hides the keyboard before the base class handles back, and the toolbar's back arrow takes
    // this same path.
    KeyboardUtil.hide(searchView.getEditText(), activity);
    super.onBackPressed();
  }

  @Override
  protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    StatusBarUtil.fitStatusBarSpace(rootView.findViewById(R.id.status_bar_space));

    Toolbar toolbar = rootView.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.vector_menu_back);
    toolbar.setNavigationOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onBackPressed();
          }
        });
    // The SearchView is created in code and added to the toolbar at full width.
    searchView = new SearchView(this.activity);
    toolbar.addView(
        searchView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    searchView.setOnQueryTextListener(this);
    // Focuses the text field and opens the keyboard 100 ms later, after the view has been added to
    // the toolbar.
    searchView.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            EditText editText = searchView.getEditText();
            editText.requestFocus();
            KeyboardUtil.show(editText, activity);
          }
        },
        100);
    musicList = rootView.findViewById(R.id.recyclerview);
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
    musicList.setLayoutManager(layoutManager);
    searchAdapter = new SearchAdapter(this.activity);
    searchAdapter.setOnItemClickListener(this);
    musicList.setAdapter(searchAdapter);
    emptyViewHelper =
        new EmptyViewHelper(musicList, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
    // Starts the first load once the adapter and empty-view helper exist, because onUpdate uses
    // both.
    refreshMusicList();
  }

  @Override
  public void refreshMusicList() {
    // Every refresh reloads all four groups, and the result arrives in onUpdate.
    startLoading();
  }

  @Override
  protected void onUpdate(Object param, Object result) {
    // The unchecked cast holds because loadData returns a List of SearchGroup.
    searchAdapter.setGroups((List<SearchGroup>) result);
    updateEmptyState();
  }

  @Override
  public boolean onQueryTextChange(String query) {
    // The filter gets the query trimmed and lowercased, so "  Rock " becomes "rock". The empty
    // view is then updated from the filtered item count.
    searchAdapter.filter(query.trim().toLowerCase());
    updateEmptyState();
    return false;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    KeyboardUtil.hide(searchView.getEditText(), activity);
    return false;
  }

  // Keeps each group's visibility from the previous result when rebuilding.
  @Override
  protected List<SearchGroup> loadData(Object param) {
    List<SearchGroup> oldGroups = new ArrayList<>();
    // The old groups are kept by position, so groups must always be built in the order tracks,
    // albums, artists, folders. On the first load the list is empty and every group is visible. If
    // albums were hidden before, the new albums group is hidden too.
    if (searchAdapter.getGroupCount() > 0) {
      oldGroups.addAll(searchAdapter.getGroups());
    }
    List<SearchGroup> list = new ArrayList<>(3);
    SearchGroup tracksGroup = new SearchGroup(R.string.tracks);
    tracksGroup.setMusics(MusicLibrary.getInstance().getMusicList(this.musicSet));
    tracksGroup.setVisible(oldGroups.size() <= 0 || oldGroups.get(0).isVisible());
    list.add(tracksGroup);

    SearchGroup albumsGroup = new SearchGroup(R.string.albums);
    albumsGroup.setSets(MusicLibrary.getInstance().getSets(MusicSet.ALBUM));
    albumsGroup.setVisible(oldGroups.size() <= 1 || oldGroups.get(1).isVisible());
    list.add(albumsGroup);

    SearchGroup artistsGroup = new SearchGroup(R.string.artists);
    artistsGroup.setSets(MusicLibrary.getInstance().getSets(MusicSet.ARTIST));
    artistsGroup.setVisible(oldGroups.size() <= 2 || oldGroups.get(2).isVisible());
    list.add(artistsGroup);

    SearchGroup foldersGroup = new SearchGroup(R.string.folders);
    foldersGroup.setSets(MusicLibrary.getInstance().getSets(MusicSet.FOLDER));
    foldersGroup.setVisible(oldGroups.size() <= 3 || oldGroups.get(3).isVisible());
    list.add(foldersGroup);
    return list;
  }

  @Override
  public void onItemClick(View v, SearchItem item) {
    KeyboardUtil.hide(searchView.getEditText(), activity);
    if (item.isMusic()) {
      Music music = ((MusicItem) item).getMusic();
      if (v.getId() == R.id.music_item_menu) {
        MusicMenuDialog.newInstance(music, musicSet)
            .show(activity.getSupportFragmentManager(), null);
        return;
      }
      // A queue mode of 1 builds the queue from the filtered results, and any other value uses
      // every item in the tracks group.
      boolean useSearchResults =
          MusicPreferences.getInstance().getSearchQueueMode() == 1;
      List<Music> list = collectMusic(searchAdapter, useSearchResults);
      MusicPlayer.getInstance().playMusic(list, music, 2);
      return;
    }
    // Any item that is not music is treated as a set. Its menu button opens the set menu, and any
    // other click opens the set's song list.
    MusicSet set = ((SetItem) item).getSet();
    if (v.getId() == R.id.music_item_menu) {
      MusicSetMenuDialog.newInstance(set).show(activity.getSupportFragmentManager(), null);
    } else {
      ActivityAlbumMusic.start(activity, set, false);
    }
  }

  @Override
  public void onMusicChanged(Music currentMusic) {
    // Rebinds every row when the song changes, then drops focus from the screen content.
    searchAdapter.notifyItemRangeChanged(0, searchAdapter.getItemCount());
    clearSearchFocus();
  }

  private void clearSearchFocus() {
    ViewGroup content = activity.findViewById(android.R.id.content);
    // Clears focus from the activity's content view 50 ms later rather than right away.
    content.postDelayed(new Runnable() {
      @Override
      public void run() {
        content.clearFocus();
      }
    }, 50);
  }

  private void updateEmptyState() {
    // Returns without effect if called before onViewCreated creates the adapter.
    if (searchAdapter != null) {
      if (searchAdapter.getItemCount() > 0) {
        emptyViewHelper.hide();
      } else {
        emptyViewHelper.show();
      }
    }
  }
}
