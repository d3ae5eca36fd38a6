/*
 * A seek bar that picks a hue in 5-degree steps: its 72 positions span 0 to 360 degrees, and its
 * track is a fixed rainbow gradient.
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

public class HueSeekBar extends SeekBar {

	public HueSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(72);
		setProgressDrawable(createHueDrawable());
	}

	public static Drawable createHueDrawable() {
		int colorCount = 24;
		int[] colors = new int[colorCount];
		float step = 360f / colorCount;

		float[] hsv = { 0, 1, 1 };
		for (int i = 0; i < colorCount; i++) {
			hsv[0] = (i + 1) * step % 360;
			colors[i] = Color.HSVToColor(hsv);
		}
		
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(8);
		

		// The progress layer is transparent, so the whole gradient stays visible as the track at
		// any position.
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { gd, new ColorDrawable(Color.TRANSPARENT)});
		layerDrawable.setId(0, android.R.id.background);
		layerDrawable.setId(1, android.R.id.progress);
		return layerDrawable;
	}

	public float getHue() {
		// Maps progress to degrees, e.g. 36 of 72 gives 180.
		return getProgress() * 360f / getMax();
	}

	public int getColor() {
		return Color.HSVToColor(new float[] { getHue(), 1f, 1f });
	}

	public void setColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Truncates to the step below: a hue of 203 degrees gives 40.6, which is stored as 40 and
		// reads back as 200.
		int progress = (int) (hsv[0] * getMax() / 360);
		setProgress(progress, false);
	}

}
