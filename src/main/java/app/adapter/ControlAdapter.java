/*
 * Feeds a LoopViewPager with one page per song: each page is inflated, themed and filled in
 * instantiateItem and removed in destroyItem. The theme, the swipe flag and the set-mode flag live
 * in fields, and every setter calls notifyDataSetChanged. Because getItemPosition always answers
 * POSITION_NONE, that call rebuilds all pages with the new state. updateCurrent remembers the
 * pager and the current song, and setMusics uses them to put the pager back on that song after the
 * list changes.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import audio.player.music.equalizer.musicplayer.R;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.viewpager.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageLoader;
import app.music.helper.MusicPreferences;
import player.TimeFormat;
import theme.Theme;
import theme.ThemeManager;

/**
 * Pages of the bottom bar's song pager: artwork, title and artist of each song. A tap on a page
 * opens the now-playing screen. In set mode (until the user first swipes, while swiping is on)
 * the artist line shows a tip that pages can be swiped to change songs.
 */
public class ControlAdapter extends PagerAdapter implements View.OnClickListener {

    private final LayoutInflater inflater;
    private final List<Music> musics = new ArrayList<>();
    private boolean swipeEnabled = true;
    /**
     * The starting set mode comes from the sliding-switch preference, read once when the adapter
     * is built; setSetMode changes only this field.
     */
    private boolean setMode = MusicPreferences.getInstance().isSlidingSwitch();
    private Theme theme = ThemeManager.getInstance().getCurrentTheme();
    private LoopViewPager pager;
    private Music current;

    public ControlAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Shows the songs, then puts the pager back on the current song given to updateCurrent.
     */
    public void setMusics(List<Music> list) {
        // The songs are copied into the adapter's own list, so later changes to the caller's list
        // do not show until setMusics runs again; null gives no pages.
        musics.clear();
        if (list != null) {
            musics.addAll(list);
        }
        notifyDataSetChanged();
        if (pager != null) {
            // After the list changes, the pager's position may point at another song, so it is
            // moved back to the remembered current one.
            updateCurrent(pager, current);
        }
    }

    public Music getMusicAt(int position) {
        // A position out of range yields Music.getEmpty() instead of an exception.
        return position >= 0 && position < musics.size() ? musics.get(position) : Music.getEmpty();
    }

    /**
     * Moves the pager to the page of the song, without animation and without counting as a swipe.
     */
    public void updateCurrent(LoopViewPager pager, Music music) {
        this.pager = pager;
        this.current = music;
        // A song not in the list (index -1) leaves the pager where it is, and a song already on
        // the current page causes no move.
        int index = TimeFormat.indexOf(musics, music);
        if (index >= 0 && index != pager.getCurrentPosition()) {
            pager.setCurrentPosition(index, false);
        }
    }

    /**
     * Binds every page again, e.g. after a theme or song change.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        notifyDataSetChanged();
    }

    public boolean isSetMode() {
        return setMode;
    }

    public void setSetMode(boolean setMode) {
        this.setMode = setMode;
        notifyDataSetChanged();
    }

    public void applyTheme(Theme theme) {
        this.theme = theme;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = inflater.inflate(R.layout.control_adapter_item, container, false);
        Music music = getMusicAt(position);
        TextView titleView = page.findViewById(R.id.control_item_title);
        TextView artistView = page.findViewById(R.id.control_item_artist);
        titleView.setTextColor(theme.getTextColor());
        artistView.setTextColor(theme.getSecondaryTextColor());
        // A song whose id is -1 gets the no-music text as its title, and its artist line keeps
        // whatever text the layout has.
        if (music.getId() == -1) {
            titleView.setText(R.string.no_music_enqueue);
        } else {
            titleView.setText(music.getTitle());
            if (setMode && swipeEnabled) {
                artistView.setText(R.string.control_swipe_tip);
            } else {
                artistView.setText(music.getArtist());
            }
        }
        ImageLoader.loadMusicArtNoFade((ImageView) page.findViewById(R.id.control_item_album), music,
                R.drawable.vector_default_music);
        // Every page shares this adapter as its click listener, so a tap on any page opens the
        // player.
        page.setOnClickListener(this);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged,
        // which is how the theme and flag setters reach pages already on screen.
        return POSITION_NONE;
    }

    @Override
    public void onClick(View v) {
        AndroidUtil.start(v.getContext(), MusicPlayActivity.class);
    }
}
