/*
 * obtain reads squareType from a view's XML attributes and returns a Measurer for it.
 * Measurer.measure takes a measured width and height, copies one side onto the other by its type
 * and returns both as EXACTLY measure specs.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import audio.player.music.equalizer.musicplayer.R;

/**
 * Makes views square. The squareType attribute (or the type given in code) says which measured
 * side both sides take: the width, the height or the smaller of the two; TYPE_NONE keeps the
 * measured size.
 */
public final class SquareHelper {
    public static final int TYPE_WIDTH = 0;
    public static final int TYPE_HEIGHT = 1;
    public static final int TYPE_SMALLER = 2;
    /**
     * TYPE_NONE, and any value not listed, passes through measure unchanged.
     */
    public static final int TYPE_NONE = 3;

    private SquareHelper() {
    }

    /**
     * A measurer for the squareType set on a view in XML (width when unset).
     */
    public static Measurer obtain(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareHelper);
        int type = a.getInt(R.styleable.SquareHelper_squareType, TYPE_WIDTH);
        // The TypedArray is recycled right after reading, since the type has already been copied
        // out.
        a.recycle();
        return new Measurer(type);
    }

    /**
     * Turns a measured size into the exact measure specs of the square.
     */
    public static class Measurer {
        private final int type;

        public Measurer(int type) {
            this.type = type;
        }

        /**
         * Returns {widthMeasureSpec, heightMeasureSpec} for a view measured at width x height.
         */
        public int[] measure(int width, int height) {
            // Example for 300 × 200: TYPE_WIDTH gives 300 × 300, TYPE_HEIGHT 200 × 200,
            // TYPE_SMALLER 200 × 200, TYPE_NONE 300 × 200.
            int w = width;
            int h = height;
            if (type == TYPE_WIDTH) {
                h = width;
            } else if (type == TYPE_HEIGHT) {
                w = height;
            } else if (type == TYPE_SMALLER) {
                w = h = Math.min(width, height);
            }
            // EXACTLY specs make a measure pass with them yield exactly w × h, whatever the view's
            // layout parameters ask for.
            return new int[]{
                    View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)};
        }
    }
}
