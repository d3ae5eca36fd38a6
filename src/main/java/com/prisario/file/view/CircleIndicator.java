/*
 * Shows one dot per ViewPager page in a horizontal, centred row and highlights the dot of the
 * selected page. setViewPager builds the dots from the adapter's page count and registers this
 * view as the pager's page-change listener. It then selects the pager's current item. Each
 * selection swaps backgrounds between the dot at currentPosition and the new dot, and runs two
 * shared animators on them. setOnPageChangeListener only works after setViewPager, and the stored
 * listener then receives every pager callback that passes through here.
 */
package com.prisario.file.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import audio.player.music.equalizer.musicplayer.R;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private int indicatorWidth;
    private int indicatorHeight;
    private int margin;
    /**
     * Defaults for when no attributes are given: readAttributes only replaces them if attrs is
     * non-null, so both dots then use the same drawable.
     */
    private int animatorRes = R.animator.libfile_cursor_scale_alpha;
    /**
     * The value -1 means no reverse animator was set, so init plays animatorRes backwards instead.
     */
    private int reverseAnimatorRes = -1;
    private int selectedDrawableRes = R.drawable.libfile_cursor_white_radius;
    private int unselectedDrawableRes = R.drawable.libfile_cursor_white_radius;
    /**
     * Index of the dot that now shows the selected drawable; onPageSelected deselects this dot
     * before it moves the index.
     */
    private int currentPosition = 0;
    /**
     * Both animators are shared by all dots and are retargeted on each use, so only one dot
     * animates per animator at a time.
     */
    private Animator selectedAnimator;
    private Animator unselectedAnimator;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * readAttributes must run before the animators are inflated, because it may replace
     * animatorRes and reverseAnimatorRes.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        readAttributes(context, attrs);

        selectedAnimator = AnimatorInflater.loadAnimator(context, animatorRes);

        // Without a reverse resource, a second copy of the selection animator is inflated so its
        // interpolator can be changed without affecting selectedAnimator.
        if (reverseAnimatorRes == -1) {
            unselectedAnimator = AnimatorInflater.loadAnimator(context, animatorRes);
            unselectedAnimator.setInterpolator(new ReverseInterpolator());
        } else {
            unselectedAnimator = AnimatorInflater.loadAnimator(context, reverseAnimatorRes);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
            // A size of -1 marks an unset attribute, and the fallbacks below replace it.
            indicatorWidth = array.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
            indicatorHeight = array.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
            margin = array.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);
            animatorRes = array.getResourceId(R.styleable.CircleIndicator_ci_animator, R.animator.libfile_cursor_scale_alpha);
            reverseAnimatorRes = array.getResourceId(R.styleable.CircleIndicator_ci_animator_reverse, -1);
            // When attributes exist, unset drawables fall back to separate pressed and normal
            // resources, unlike the field defaults.
            selectedDrawableRes = array.getResourceId(R.styleable.CircleIndicator_ci_drawable, R.drawable.libfile_ic_cursor_pressed);
            unselectedDrawableRes = array.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected, R.drawable.libfile_ic_cursor_normal);
            array.recycle();
        }
        // Fall back to 8dp indicators with 5dp margins when not set
        indicatorWidth = indicatorWidth == -1 ? dpToPx(8) : indicatorWidth;
        indicatorHeight = indicatorHeight == -1 ? dpToPx(8) : indicatorHeight;
        margin = margin == -1 ? dpToPx(5) : margin;
    }

    public int dpToPx(float dpValues) {
        // Converts dp to px and rounds to nearest by adding 0.5 before truncating, e.g. 5dp at
        // density 1.5 gives 7.5 + 0.5 = 8.0, so 8px.
        return (int) (dpValues * getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Throws NullPointerException unless setViewPager was called first; the listener is stored and
     * gets every callback forwarded from this view.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pager != null) {
            pageChangeListener = listener;
            pager.setOnPageChangeListener(this);
            return;
        }

        throw new NullPointerException("can not find Viewpager , setViewPager first");

    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // createIndicators builds the first dot selected, so the selection moves from there.
        currentPosition = 0;
        createIndicators(viewPager);
        pager.setOnPageChangeListener(this);
        // Moves the selection from dot 0 to the pager's current page, and also forwards that page
        // to any stored listener.
        onPageSelected(viewPager.getCurrentItem());
    }

    private void createIndicators(ViewPager viewPager) {
        removeAllViews();
        // The pager must already have an adapter, because the dot count comes from it.
        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }

        // The first dot starts selected so that it matches currentPosition, which was reset to 0.
        this.addIndicator(selectedDrawableRes, selectedAnimator);

        for (int i = 1; i < count; i++) {
            this.addIndicator(unselectedDrawableRes, unselectedAnimator);
        }
    }

    private void addIndicator(int backgroundDrawableId, Animator animator) {
        // Ending the previous run snaps the last dot to its final state before the shared animator
        // is retargeted to the new dot.
        if (animator.isRunning()) {
            animator.end();
        }
        View indicator = new View(this.getContext());
        indicator.setBackgroundResource(backgroundDrawableId);
        // addView with a width and height creates LinearLayout params, so the cast on the next
        // line holds.
        this.addView(indicator, this.indicatorWidth, this.indicatorHeight);
        LinearLayout.LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.leftMargin = this.margin;
        params.rightMargin = this.margin;
        indicator.setLayoutParams(params);
        animator.setTarget(indicator);
        animator.start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }

        // Running animations are ended so that their old targets settle in their final state
        // before the animators move to new dots.
        if (unselectedAnimator.isRunning()) {
            unselectedAnimator.end();
        }

        if (selectedAnimator.isRunning()) {
            selectedAnimator.end();
        }

        // A pager without pages has no dots.
        if (getChildCount() == 0) {
            return;
        }

        // If position equals currentPosition, the same dot receives both backgrounds in turn and
        // ends up selected.
        View currentIndicator = this.getChildAt(currentPosition);
        currentIndicator.setBackgroundResource(unselectedDrawableRes);
        unselectedAnimator.setTarget(currentIndicator);
        unselectedAnimator.start();

        // position must be a valid child index, i.e. less than the adapter count used in
        // createIndicators.
        View selectedIndicator = this.getChildAt(position);
        selectedIndicator.setBackgroundResource(selectedDrawableRes);
        selectedAnimator.setTarget(selectedIndicator);
        selectedAnimator.start();

        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

    // Runs the selection animation backwards for indicators losing selection
    private class ReverseInterpolator implements Interpolator {
        /**
         * Maps progress t to 1 - t, e.g. 0 becomes 1, 0.25 becomes 0.75 and 1 becomes 0; abs has
         * no effect for inputs in 0..1.
         */
        public float getInterpolation(float value) {
            return Math.abs(1.0F - value);
        }
    }
}
