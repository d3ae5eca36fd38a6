/*
 * Wraps RelativeLayout so that one switch can take every touch away from its children. With the
 * switch on, it claims the touch before any child sees it and consumes the whole gesture itself.
 * With the switch off, both touch methods behave as the superclass does.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that can keep touches from its children, for content that is only a preview
 * (e.g. screens shown scaled down in the theme picker).
 */
public class ScaleRelativeLayout extends RelativeLayout {
    private boolean interceptTouchEvent;

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With true, every touch stops here and the children never see it.
     */
    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouchEvent = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the gesture to this layout's onTouchEvent, and a child already
        // tracking the gesture receives a cancel.
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the gesture here, so it does not pass on to the parent either.
        return interceptTouchEvent || super.onTouchEvent(event);
    }
}
