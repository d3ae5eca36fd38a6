/*
 * Runs the library screen: a toolbar whose navigation button opens the main activity's drawer, and
 * a ViewPager2 of category pages paired with a TabLayout. The category list comes from TabStore
 * when the view is created, and both the inner pager adapter and the tab-type checks in
 * onTabSelected read it. Once the tab layout has been laid out, refreshTabs resizes the tabs and
 * runs the selection logic for the starting page. The page fragment is looked up by the tag the
 * adapter builds from the pager id and position, and that lookup is how the FAB and the "more"
 * menu reach it. onPause saves the shown tab's id to preferences.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import audio.player.music.equalizer.musicplayer.R;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import java.util.List;

import app.adapter.FragmentAdapter;
import app.ui.TabStore;
import app.music.helper.ActionGate;
import app.music.helper.MusicPreferences;
import app.tab.TabLayoutUtils;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ViewUtil;
import util.DensityUtil;
import app.util.AccessChecker;
import base.BaseFragment;
import theme.Theme;
import app.core.FragmentRef;

public class LibraryFragment extends BaseFragment
    implements TabLayout.OnTabSelectedListener, Toolbar.OnMenuItemClickListener {

  private Toolbar toolbar;
  private TabLayout tabLayout;
  private ViewPager2 viewPager;
  private List<TabStore.TabItem> categories;
  private LibraryPagerAdapter pagerAdapter;

  public static LibraryFragment newInstance() {
    return new LibraryFragment();
  }

  /**
   * Gives each tab a minimum width of the screen width divided by 4.5, so about four and a half
   * tabs span the screen. For example, a 1080 px screen gives (int)(1080 / 4.5) = 240 px. Any
   * TextView in a tab also gets that minimum width, centered text and 8 dp side padding. The tab
   * views must already exist, which is why refreshTabs calls this only after layout.
   */
  private void setTabWidths(TabLayout tabLayout) {
    int screenWidth = ScreenUtil.getScreenWidth(activity);
    float tabsExpectedToFillScreen = 4.5F;
    int tabMinWidth = (int) (screenWidth / tabsExpectedToFillScreen);
    int paddingPx = DensityUtil.dp2px(activity, 8.0F);

    // Child 0 of the TabLayout is taken as the strip holding one ViewGroup per tab, and both casts
    // throw ClassCastException if the view tree has another shape.
    ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
    int tabsCount = tabStrip.getChildCount();
    for (int i = 0; i < tabsCount; i++) {
      ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(i);
      int childCount = tabView.getChildCount();
      tabView.setMinimumWidth(tabMinWidth);
      for (int j = 0; j < childCount; j++) {
        View child = tabView.getChildAt(j);
        if (child instanceof TextView) {
          TextView tabText = (TextView) child;
          tabText.setMinWidth(tabMinWidth);
          tabText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
          tabText.setPadding(paddingPx, 0, paddingPx, 0);
        }
      }
    }
  }

  @Override
  public boolean applyTheme(Theme theme, Object data, View view) {
    // The view tagged "tabElevation" is shown only when the theme has elevated tabs. Returning
    // true here skips the base class for this tag, and every other tag falls through to super.
    if ("tabElevation".equals(data)) {
      view.setVisibility(theme.isTabElevated() ? View.VISIBLE : View.GONE);
      return true;
    }
    return super.applyTheme(theme, data, view);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_library;
  }

  @Override
  public void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
    StatusBarUtil.fitStatusBarSpace(contentView.findViewById(R.id.status_bar_space));

    toolbar = contentView.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.vector_menu_left);
    toolbar.inflateMenu(R.menu.menu_fragment_library);
    toolbar.setNavigationOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            ((MainActivity) activity).openDrawer();
          }
        });
    toolbar.setOnMenuItemClickListener(this);
    toolbar.setTitle(R.string.music_player);

    tabLayout = contentView.findViewById(R.id.tab_layout);
    MenuItem adItem = toolbar.getMenu().findItem(R.id.menu_appwall);
    // The app-wall item is hidden only when the host activity is ActivityTheme.
    adItem.setVisible(!(activity instanceof ActivityTheme));

    viewPager = contentView.findViewById(R.id.view_pager);
    // categories has to be set before the adapter is created, because getItemCount, createFragment
    // and getPageTitle all read it.
    categories = TabStore.getTabs();

    pagerAdapter = new LibraryPagerAdapter(this);
    viewPager.setAdapter(pagerAdapter);
    // The adapter is attached to the tabs only after the pager has it, and the selection listener
    // is added afterwards.
    pagerAdapter.attach(tabLayout, viewPager);
    tabLayout.addOnTabSelectedListener(this);

    int defaultIndex = TabStore.getDefaultIndex(categories);
    // Jumps straight to the default tab with no scroll animation.
    viewPager.setCurrentItem(defaultIndex, false);

    // Tab views only have their children and final sizes after layout, so the width changes and
    // the first menu update wait until then.
    ViewUtil.runAfterLayout(tabLayout, this::refreshTabs);
  }

  private void refreshTabs() {
    TabLayoutUtils.prepare(tabLayout);
    setTabWidths(tabLayout);
    // Calls onTabSelected directly so that the "more" item's visibility matches the starting page,
    // which is not reported as a selection here.
    onTabSelected(tabLayout.getTabAt(viewPager.getCurrentItem()));
  }

  @Override
  public void onResume() {
    super.onResume();
    updateMenuState();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    updateMenuState();
  }

  private void updateMenuState() {
    // Acts only when the host is MainActivity and the fragment is both resumed and not hidden. It
    // is called from onResume and from onHiddenChanged, because either one can make the fragment
    // visible.
    if (!(activity instanceof MainActivity) || isHidden() || !isResumed()) {
      return;
    }
    ActionGate.show(activity);
  }

  @Override
  protected void onVisibleChanged(boolean isVisible) {
    super.onVisibleChanged(isVisible);
    if (tabLayout != null) {
      // Posted so that it runs after pending layout. If no tab is selected, getSelectedTabPosition
      // returns -1 and getTabAt returns null, and the resulting exception is ignored.
      tabLayout.post(new Runnable() {
        @Override
        public void run() {
          try {
            tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).select();
          } catch (Exception e) {
          }
        }
      });
    }
    // Jump away and back so the pager rebinds the current page.
    if (viewPager != null) {
      int current = viewPager.getCurrentItem();
      viewPager.setCurrentItem(0, false);
      viewPager.setCurrentItem(current, false);
    }
  }

  @Override
  public void setupFab(
      CustomFloatingActionButton fab, RecyclerLocationView locationView) {
    // Does nothing until the root view exists. The work is posted so that the pager has settled on
    // its current item before the page fragment is looked up by tag.
    if (rootView == null) return;
    rootView.post(
        new Runnable() {
          @Override
          public void run() {
            try {
              // The fragment is found by the same tag scheme that onMenuItemClick uses. If no page
              // fragment has that tag, the FAB is not forwarded.
              BaseFragment fragment =
                  getFragment(
                      pagerAdapter.makeFragmentTag(
                          viewPager.getId(), viewPager.getCurrentItem()));
              if (fragment != null) {
                fragment.setupFab(fab, locationView);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Search opens the search activity, and "more" opens the current page's own menu anchored on
    // that toolbar item. Every path returns true, meaning the click was handled, except the one
    // where the item's view cannot be found.
    int id = item.getItemId();
    if (id == R.id.menu_search) {
      ActivitySearch.start(activity);
    } else if (id == R.id.menu_more) {
      // If the access check fails, the click is consumed and no menu is shown.
      if (!AccessChecker.check()) return true;
      View anchor = toolbar.findViewById(item.getItemId());
      if (anchor == null) return false;
      FragmentRef<BaseActivity> fragment =
          getFragment(pagerAdapter.makeFragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
      // The menu is shown only when the fragment found for the current page is a BaseFragment.
      if (fragment instanceof BaseFragment) {
        ((BaseFragment) fragment).showMoreMenu(anchor);
      }
    }
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    int currentItem = viewPager.getCurrentItem();
    // Saves the id only when the pager position is a valid index. For example, with 5 categories,
    // positions 0 to 4 are saved and position 5 is skipped.
    if (categories != null && categories.size() > currentItem) {
      MusicPreferences.getInstance().setTabId(categories.get(currentItem).id);
    }
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    // The "more" item is hidden for the suggested tab and shown for every other tab type. After
    // that the activity refreshes its state.
    if (TabStore.getTabType(categories, tab.getPosition()) == TabStore.TAB_SUGGESTED) {
      toolbar.getMenu().findItem(R.id.menu_more).setVisible(false);
    } else {
      toolbar.getMenu().findItem(R.id.menu_more).setVisible(true);
    }
    activity.refreshState();
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {}

  @Override
  public void onTabReselected(TabLayout.Tab tab) {}

  /**
   * Non-static inner adapter that reads the outer categories and activity. It creates one fragment
   * per position by tab type and takes its count and titles from the same list.
   */
  private final class LibraryPagerAdapter extends FragmentAdapter {

    public LibraryPagerAdapter(Fragment fragment) {
      super(fragment);
    }

    @Override
    public Fragment createFragment(int pos) {
      return TabStore.createFragment(activity, TabStore.getTabType(categories, pos));
    }

    @Override
    public int getItemCount() {
      return TabStore.getCount(categories);
    }

    @Override
    public String getPageTitle(int position) {
      return TabStore.getTitle(activity, TabStore.getTabType(categories, position), true);
    }
  }
}
