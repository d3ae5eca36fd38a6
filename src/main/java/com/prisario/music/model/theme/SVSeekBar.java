/*
 * A seek bar that picks the brightness of a given hue at full saturation; setHue repaints its
 * track from black to the pure hue, and getColor turns the position into a color.
 */
package com.prisario.music.model.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.prisario.music.view.SeekBar;

public class SVSeekBar extends SeekBar {

	private float hue;

	public SVSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHue(0);
	}

	public int getColor() {
		float max = 1;
		float min = 0;
		// Value is progress over max, clamped to 0..1; e.g. 30 of 100 at hue 120 gives HSV(120, 1,
		// 0.3).
		float v = Math.max(min, Math.min(max, (float) this.getProgress() / this.getMax()));
		return Color.HSVToColor(new float[] { hue, 1.0f, v });
	}

	public void setColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Inverse of getColor, truncated: a value of 0.505 with max 100 gives progress 50.
		int progress = (int) (hsv[2] * getMax());
		setProgress(progress, false);
	}

	public void setHue(float hue) {
		this.hue = hue;
		float[] hsv2 = { hue, 1f, 1f };
		float[] hsv1 = { hue, 1f, 0f };
		int[] colors = { Color.HSVToColor(hsv1), Color.HSVToColor(hsv2) };
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(8);
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { gd, new ColorDrawable(Color.TRANSPARENT)});
		layerDrawable.setId(0, android.R.id.background);
		layerDrawable.setId(1, android.R.id.progress);
		setProgressDrawable(layerDrawable);
		// Re-applies the current position after the new drawable is installed so that it shows the
		// existing progress.
		setProgress(getProgress(), false);
	}

}
