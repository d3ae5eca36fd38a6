/*
 * Adds rounded clipping to SquareHelper's measuring. The path and rectangle are reused on every
 * call, so clip allocates nothing per frame; it affects only what is drawn after it.
 */
package com.prisario.music.view.square;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * The measurer of a CornerImageView: it squares the view by squareType (a SquareHelper type) and
 * clips its content to a rounded square.
 */
public class SquareCornerHelper extends SquareHelper.Measurer {
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public SquareCornerHelper(int squareType) {
        super(squareType);
    }

    /**
     * Clips canvas to a width x height rectangle with corners of the given radius.
     */
    public void clip(Canvas canvas, int width, int height, float radius) {
        // A zero or negative radius leaves the canvas unclipped, with square corners.
        if (radius <= 0) {
            return;
        }
        path.reset();
        rect.set(0, 0, width, height);
        // Equal x and y radii give circular corners; a radius of half the side or more on a square
        // view gives a circle.
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
    }
}
