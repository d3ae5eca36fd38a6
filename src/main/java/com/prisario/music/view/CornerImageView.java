package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.view.square.SquareCornerHelper;
import com.prisario.music.view.square.SquareHelper;

/**
 * A square image with rounded corners (imageCornerRadius, 8dp by default). The squareType
 * attribute, or setSquare, picks the side the square follows.
 */
public class CornerImageView extends SquareImageView {
    private SquareCornerHelper cornerHelper;
    private final float radius;

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerImageView);
        radius = a.getDimension(R.styleable.CornerImageView_imageCornerRadius,
                8 * getResources().getDisplayMetrics().density);
        a.recycle();
        TypedArray square = context.obtainStyledAttributes(attrs, R.styleable.SquareHelper);
        setSquare(new SquareCornerHelper(square.getInt(R.styleable.SquareHelper_squareType, SquareHelper.TYPE_WIDTH)));
        square.recycle();
    }

    public void setSquare(SquareCornerHelper helper) {
        cornerHelper = helper;
        super.setSquare(helper);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        cornerHelper.clip(canvas, getWidth(), getHeight(), radius);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
