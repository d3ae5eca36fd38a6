/*
 * A picture theme whose background is a diagonal two-color gradient instead of a loaded bitmap.
 * setId stores the id and also loads that preset's color pair, so copies made through the parent's
 * copyAsType, which calls setId, pick up the colors; the fields are then copied explicitly as
 * well. Because there is no bitmap, prepare always succeeds, blur is never reported missing, and
 * the blur and alpha backgrounds reuse the activity background.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import skin.ColorDrawableWrapper;

public class GradientColorTheme extends PictureColorTheme {
	private int gradientStart;
	private int gradientEnd;

	@Override
	public boolean prepare(Context context) {
		return true;
	}

	@Override
	public boolean isLight() {
		return false;
	}

	@Override
	public boolean isDark() {
		return false;
	}

	@Override
	public Drawable getActivityBackground() {
		// Each call builds a new top-left to bottom-right gradient and wraps it so that a fixed
		// mask color can be set on the wrapper.
		Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
				new int[] { gradientStart, gradientEnd });
		ColorDrawableWrapper wrapper = new ColorDrawableWrapper(drawable);
		wrapper.setMaskColor(0x1A000000);
		return wrapper;
	}

	@Override
	public Drawable getAlphaBackground() {
		Drawable drawable = getActivityBackground();
		return drawable;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public PictureColorTheme copyAsType(int type, boolean includeBitmap) {
		if (type == 1) {
			// The cast succeeds because the parent's copyAsType creates a GradientColorTheme for
			// type 1.
			GradientColorTheme theme = (GradientColorTheme) super.copyAsType(type, includeBitmap);
			setId(getId());
			theme.gradientStart = this.gradientStart;
			theme.gradientEnd = this.gradientEnd;
			return theme;
		}
		return super.copyAsType(type, includeBitmap);
	}

	public int getGradientStart() {
		return gradientStart;
	}

	public int getGradientEnd() {
		return gradientEnd;
	}

	@Override
	public boolean isStatusLight() {
		return isLight();
	}

	@Override
	public PictureColorTheme copy(boolean includeBitmap) {
		// super.copy calls copyAsType with getType(), which is 1 here, so it reaches the override
		// above and returns a GradientColorTheme.
		GradientColorTheme theme = (GradientColorTheme) super.copy(includeBitmap);
		theme.gradientStart = this.gradientStart;
		theme.gradientEnd = this.gradientEnd;
		return theme;
	}

	@Override
	public boolean isBlurMissing() {
		return false;
	}

	@Override
	public Drawable getBlurDrawable() {
		return getActivityBackground();
	}

	// Each preset id selects a pair of gradient colors.
	@Override
	public void setId(int id) {
		super.setId(id);
		// Ids outside 0 to 7 leave both colors as they were.
		switch (id) {
		case 0:
			this.gradientStart = 0xFF350537;
			this.gradientEnd = 0xFF107F8D;
			break;
		case 1:
			this.gradientStart = 0xFF410000;
			this.gradientEnd = 0xFF9C1C1C;
			break;
		case 2:
			this.gradientStart = 0xFF0F1734;
			this.gradientEnd = 0xFF2A3E73;
			break;
		case 3:
			this.gradientStart = 0xFF090F2D;
			this.gradientEnd = 0xFF722D55;
			break;
		case 4:
			this.gradientStart = 0xFF232324;
			this.gradientEnd = 0xFF232324;
			break;
		case 5:
			this.gradientStart = 0xFF0A3840;
			this.gradientEnd = 0xFF228959;
			break;
		case 6:
			this.gradientStart = 0xFF0F183E;
			this.gradientEnd = 0xFFAC4639;
			break;
		case 7:
			this.gradientStart = 0xFF0E1740;
			this.gradientEnd = 0xFF6E1B7E;
			break;
		}
	}
}
