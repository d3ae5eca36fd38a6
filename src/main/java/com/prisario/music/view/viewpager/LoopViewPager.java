/*
 * Wraps the caller's adapter in LoopAdapter and converts between wrapped "inner" positions and the
 * caller's "real" ones. With n > 1 pages, inner 0 copies real n-1, inner 1..n are real 0..n-1, and
 * inner n+1 copies real 0. One internal listener, registered with ViewPager itself, converts every
 * event and forwards it to loopListeners. It notes whether a drag is in progress and calls
 * leaveCopy when the pager goes idle. lastPosition drops the repeated selection that the jump off
 * a copy produces.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager whose pages go round: swiping past the last page shows the first and the other way
 * round. With two pages or more, the adapter is wrapped with a copy of the last page in front and
 * of the first page behind; when a swipe settles on a copy, the pager jumps to the page it copies.
 * <p>
 * Positions given to setCurrentPosition, returned by getCurrentPosition and passed to
 * OnPageChangeListener are positions in the caller's adapter (getCurrentItem and setCurrentItem
 * keep working on the wrapped pages). A disabled pager ignores swipes but its pages still get
 * their taps.
 */
public class LoopViewPager extends ViewPager {
    /**
     * Listeners of this class's own OnPageChangeListener, which get real positions.
     */
    private final List<OnPageChangeListener> loopListeners = new ArrayList<>();
    private LoopAdapter loopAdapter;
    /** True from the start of a drag until the pager is idle again. */
    private boolean userScrolling;
    /** The adapter position last reported as selected. */
    private int lastPosition = -1;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int real = toReal(position);
            // Loops over a copy, so a listener may add or remove listeners during the callback.
            for (OnPageChangeListener listener : new ArrayList<>(loopListeners)) {
                listener.onPageScrolled(real, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int real = toReal(position);
            // A jump from a copy to its original selects the same page again; it is not repeated.
            if (real == lastPosition) {
                return;
            }
            lastPosition = real;
            for (OnPageChangeListener listener : new ArrayList<>(loopListeners)) {
                // Selections made with setCurrentPosition while idle are reported with fromUser
                // false; during or after a drag, until idle, they are reported as true.
                listener.onPageSelected(real, userScrolling);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == SCROLL_STATE_DRAGGING) {
                userScrolling = true;
            } else if (state == SCROLL_STATE_IDLE) {
                userScrolling = false;
                // Example with 5 pages: a swipe from inner 5 (real 4) settles on inner 6, the copy
                // of real 0; going idle jumps to inner 1, and that selection maps to real 0 again
                // and is dropped.
                leaveCopy();
            }
            for (OnPageChangeListener listener : new ArrayList<>(loopListeners)) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes straight to ViewPager's registration, not into loopListeners.
        super.addOnPageChangeListener(pageListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (loopAdapter != null) {
            // The old wrapper stops observing its adapter, so that adapter's changes no longer
            // reach a dropped wrapper.
            loopAdapter.release();
        }
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        // Reset so the first selection on the new adapter is reported even when it matches the old
        // page.
        lastPosition = -1;
        super.setAdapter(loopAdapter);
        if (loopAdapter != null) {
            // Starts on real page 0, inner 1 when looping, so a swipe backwards can reach the copy
            // of the last page.
            super.setCurrentItem(loopAdapter.toInner(0), false);
        }
    }

    /**
     * An overload taking this class's listener type; listeners passed as
     * ViewPager.OnPageChangeListener go to ViewPager and see inner positions.
     */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        loopListeners.add(listener);
    }

    /**
     * The adapter position of the page shown.
     */
    public int getCurrentPosition() {
        // On a copy this gives the page it copies; with 5 pages, inner 0 gives 4.
        return toReal(getCurrentItem());
    }

    /**
     * Shows the page at an adapter position. The change is reported with fromUser false.
     */
    public void setCurrentPosition(int position, boolean smoothScroll) {
        if (loopAdapter != null) {
            // Example: with 5 pages, position 2 becomes inner 3.
            setCurrentItem(loopAdapter.toInner(position), smoothScroll);
        }
    }

    private int toReal(int inner) {
        // Without an adapter, positions pass through unchanged.
        return loopAdapter == null ? inner : loopAdapter.toReal(inner);
    }

    /**
     * Moves from a copy at either end to the page it copies, without animation.
     */
    private void leaveCopy() {
        if (loopAdapter == null) {
            return;
        }
        int inner = getCurrentItem();
        // Mapping to real and back sends copies to their originals and leaves real pages alone:
        // with 5 pages inner 6 → 0 → 1, inner 3 → 2 → 3.
        int target = loopAdapter.toInner(loopAdapter.toReal(inner));
        if (target != inner) {
            // No animation, so the jump cannot be seen; its selection maps to the same real page
            // and is dropped.
            setCurrentItem(target, false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled pager never intercepts, so touches reach its pages' children, and it handles
        // no touches itself, so it cannot be swiped.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    /**
     * Told of scrolls and selections in adapter positions. fromUser is true when the selection
     * comes from the user's swipe, false when it was set in code.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position, boolean fromUser);

        void onPageScrollStateChanged(int state);
    }

    /**
     * The caller's adapter with the two end copies added.
     */
    private final class LoopAdapter extends PagerAdapter {
        private final PagerAdapter real;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Tells the ViewPager the wrapper changed, so it asks for the count and positions
                // again.
                notifyDataSetChanged();
                // The copies move when the page count changes; a pager left on one goes to its
                // original.
                leaveCopy();
            }

            @Override
            public void onInvalidated() {
                // An invalidation is handled the same way as a change.
                onChanged();
            }
        };

        LoopAdapter(PagerAdapter real) {
            this.real = real;
            real.registerDataSetObserver(observer);
        }

        void release() {
            real.unregisterDataSetObserver(observer);
        }

        private boolean isLooping() {
            // With one page or none there are no copies and inner and real positions are equal.
            return real.getCount() > 1;
        }

        int toReal(int inner) {
            if (!isLooping()) {
                return inner;
            }
            int count = real.getCount();
            // With 5 pages: inner 0 → 4, inner 6 → 0, inner 3 → 2.
            if (inner <= 0) {
                return count - 1;
            }
            if (inner > count) {
                return 0;
            }
            return inner - 1;
        }

        int toInner(int position) {
            // Never returns a copy's index: real 0 → 1 and real n-1 → n.
            return isLooping() ? position + 1 : position;
        }

        @Override
        public int getCount() {
            return isLooping() ? real.getCount() + 2 : real.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A copy asks the real adapter for the page it copies, so that adapter may have to
            // build two pages for one position at once; with 2 pages, inner 0, 1 and 2 map to real
            // 1, 0 and 1.
            return real.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            real.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return real.isViewFromObject(view, object);
        }

        /**
         * Every page is rebuilt on a data change, since the copies may now stand for other pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            real.setPrimaryItem(container, toReal(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            real.finishUpdate(container);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return real.getPageTitle(toReal(position));
        }

        @Override
        public Parcelable saveState() {
            // The saved state is the real adapter's alone; the wrapper keeps none of its own.
            return real.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            real.restoreState(state, loader);
        }
    }
}
