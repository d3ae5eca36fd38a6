/*
 * Lets the user choose a now-playing screen style by swiping through preview images. The pager
 * opens at the stored style, and the use button stores the current page position as the new style
 * and ends the activity. A style's stored value is therefore simply its page index.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.image.AlbumImageLoader;
import com.prisario.file.view.CircleIndicator;
import com.lb.library.AndroidUtil;
import util.DensityUtil;
import resource.DrawableUtil;
import util.StatusBarUtil;
import util.ViewUtil;

import app.music.helper.MusicPreferences;
import theme.Theme;

public class ActivityPlayStyle extends BaseActivity {
  private Toolbar toolbar;

  @Override
  protected void initViews(View view, Bundle savedInstanceState) {
    View statusBarSpace = view.findViewById(R.id.status_bar_space);
    StatusBarUtil.fitStatusBarSpace(statusBarSpace);

    toolbar = view.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.vector_menu_back);
    toolbar.setTitle(R.string.now_playing_style);
    toolbar.setNavigationOnClickListener(v -> onBackPressed());
    toolbar.setContentInsetStartWithNavigation(0);

    ViewPager viewPager = view.findViewById(R.id.view_pager);
    // 12 dp gap between pages, converted to pixels for the device density.
    viewPager.setPageMargin(DensityUtil.dp2px(this, 12));
    viewPager.setAdapter(new StylePagerAdapter());
    viewPager.setCurrentItem(MusicPreferences.getInstance().getPlayStyle());
    ((CircleIndicator) view.findViewById(R.id.indicator)).setViewPager(viewPager);

    view.findViewById(R.id.use).setOnClickListener(v -> {
      MusicPreferences.getInstance().setPlayStyle(viewPager.getCurrentItem());
      AndroidUtil.end(ActivityPlayStyle.this);
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_play_style;
  }

  @Override
  public boolean applyTheme(Theme theme, Object tag, View view) {
    // Only the view tagged "useButton" gets a rounded selector built from the theme color, a fixed
    // second color and a 4 dp radius. Returning true marks it handled, and other tags fall through
    // to the base theming.
    if ("useButton".equals(tag)) {
      int radius = DensityUtil.dp2px(view.getContext(), 4);
      ViewUtil.setBackground(view,
          DrawableUtil.createRoundSelector(theme.getThemeColor(), 0x33FFFFFF, radius));
      return true;
    }
    return super.applyTheme(theme, tag, view);
  }

  private class StylePagerAdapter extends PagerAdapter {

    /**
     * The position in this array is the stored play style value. Entries 0 and 1 show the same
     * preview, yet both still count as separate pages.
     */
    private final int[] imageResIds = new int[]{
        R.drawable.nowplaying_1,
        R.drawable.nowplaying_1,
        R.drawable.nowplaying_2,
        R.drawable.nowplaying_3,
        R.drawable.nowplaying_4
    };

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Each page object is its ImageView, so removal here and isViewFromObject both work by
      // identity with what instantiateItem returned.
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      return imageResIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      ImageView imageView = new ImageView(container.getContext());
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      AlbumImageLoader.loadResource(imageView, imageResIds[position]);
      container.addView(imageView);
      return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }
}
