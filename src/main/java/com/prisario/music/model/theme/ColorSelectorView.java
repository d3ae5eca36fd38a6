/*
 * Lets the user pick a theme color, a background alpha and a blur level, and reports each user
 * change through OnColorChangedListener. It is a two-child flipper: child 1 holds a hue bar and a
 * value bar for building a custom color, is reached from the last swatch, and the back button
 * returns to child 0. Slot 0 of the swatch row holds the stored custom color; dragging the custom
 * bars rewrites that slot, persists the color through ThemeManager and reports it. setColorTheme
 * marks the current swatch and tints the alpha and blur sliders.
 */
package com.prisario.music.model.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.view.SeekBar;
import com.lb.library.ApplicationHolder;
import com.lb.library.DisplayUtil;

import theme.Theme;
import theme.ThemeManager;

public class ColorSelectorView extends ViewFlipper implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	public interface OnColorChangedListener {
		void onColorChanged(int color);

		void onAlphaChanged(int alpha);

		void onBlurChanged(int blur);
	}

	private ColorAdapter adapter;
	/**
	 * The selected theme color; every swatch equal to it shows its select mark, and the custom
	 * bars start from it.
	 */
	private int currentColor;
	private HueSeekBar hueSeekBar;
	private SVSeekBar saturationSeekBar;
	// Placeholder value of the last swatch, which opens the custom color panel
	public static final int whiteSwatch = Color.rgb(255, 255, 254);
	/**
	 * Slot 0 starts transparent and is overwritten in the constructor by the stored custom color;
	 * the last slot's value is never drawn or applied, since it is shown as a hue sweep.
	 */
	private final int[] swatchColors = { Color.TRANSPARENT, 0xFFE62F16, 0xFFFFCD2D, 0xFFE62F17, 0xFFFFCD2E, 0xFFFFDA44, 0xFF90CA0A,
			0xFF1A9EF1, 0xFFFF5A5F, 0xFF3B5998, 0xFFFF6699, 0xFF00CB00, 0xFFFF5B33, 0xFF5783B3, Color.BLACK, whiteSwatch };

	private OnColorChangedListener colorListener;
	private SeekBar alphaSeekBar, blurSeekBar;

	public ColorSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.layout_color_selector, this);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.theme_color_recycler);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
				false);
		layoutManager.setAutoMeasureEnabled(false);
		recyclerView.setLayoutManager(layoutManager);

		// Loads the saved custom color into slot 0 before the adapter exists, so the first bind
		// already shows it.
		swatchColors[0] = ThemeManager.getCustomColor();

		adapter = new ColorAdapter(LayoutInflater.from(getContext()));
		recyclerView.setAdapter(adapter);

		ImageView back = (ImageView) findViewById(R.id.bar_back);
		back.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 1));
		back.setOnClickListener(this);
		alphaSeekBar = (SeekBar) findViewById(R.id.theme_seek_alpha);
		blurSeekBar = (SeekBar) findViewById(R.id.theme_seek_blur);
		// Alpha runs from 0 to 255 and blur from 0 to 50; getSkinAlpha and getSkinBlur return
		// these raw progress values.
		alphaSeekBar.setMax(255);
		blurSeekBar.setMax(50);
		alphaSeekBar.setOnSeekBarChangeListener(this);
		blurSeekBar.setOnSeekBarChangeListener(this);
		hueSeekBar = (HueSeekBar) findViewById(R.id.HueSeekBar);
		saturationSeekBar = (SVSeekBar) findViewById(R.id.SaturationSeekBar);
		// Both custom bars report to onProgressChanged, which is also where a hue change is passed
		// on to the value bar.
		hueSeekBar.setOnSeekBarChangeListener(this);
		saturationSeekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.bar_back == id) {
			hideCustomPanel();
		}
	}

	private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

		private LayoutInflater inflater;

		ColorAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ColorViewHolder(inflater.inflate(R.layout.fragment_color_theme_item, parent, false));
		}

		@Override
		public int getItemCount() {
			return swatchColors.length;
		}

		@Override
		public void onBindViewHolder(ColorViewHolder holder, int position) {
			int item = swatchColors[position];
			// The last slot is drawn as a hue sweep whatever its stored value, because tapping it
			// opens the custom panel instead of applying a color.
			if (position == swatchColors.length - 1) {
				holder.colorImage.setImageDrawable(createHueGradientDrawable());
			} else {
				holder.colorImage.setImageDrawable(createSolidDrawable(item));
			}

			// Matching is by exact int, so if slot 0 holds the same value as a preset, both
			// swatches show the mark.
			holder.selectMark.setVisibility((item == currentColor) ? View.VISIBLE : View.GONE);
			// Cached for the holder's onClick, which sends it to the listener.
			holder.color = item;
		}

		private Drawable createSolidDrawable(int color) {
			int[] colors = new int[] { color, color };
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setCornerRadius(DisplayUtil.dpToPx(ApplicationHolder.getInstance().getApplication(), 8));
			return gd;
		}

		private Drawable createHueGradientDrawable() {
			// Uses 24 stops 15 degrees apart at saturation 0.85 and value 0.95; the first stop is
			// 15 degrees and the last wraps to 0 because (23 + 1) * 15 % 360 is 0.
			int colorCount = 24;
			int[] colors = new int[colorCount];
			float step = 360f / colorCount;

			float[] hsv = { 0, 0.85f, 0.95f };
			for (int i = 0; i < colorCount; i++) {
				hsv[0] = (i + 1) * step % 360;
				colors[i] = Color.HSVToColor(hsv);
			}

			GradientDrawable hueDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
			hueDrawable.setShape(GradientDrawable.RECTANGLE);
			hueDrawable.setCornerRadius(DisplayUtil.dpToPx(ApplicationHolder.getInstance().getApplication(), 8));
			hueDrawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
			return hueDrawable;
		}
	}

	private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		ImageView colorImage;
		ImageView selectMark;
		int color;

		public ColorViewHolder(View itemView) {
			super(itemView);
			colorImage = (ImageView) itemView.findViewById(R.id.color_image);
			selectMark = (ImageView) itemView.findViewById(R.id.color_select);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// Decides by adapter position rather than by color, because the last slot's stored
			// value is not a color to apply.
			if (getAdapterPosition() == swatchColors.length - 1) {
				showCustomPanel();
			} else {
				if (colorListener != null) {
					colorListener.onColorChanged(color);
				}

			}
		}

	}

	public void setColorTheme(Theme theme) {
		currentColor = theme.getThemeColor();
		// Each slider gets its own drawable instance so their fill levels stay independent.
		alphaSeekBar.setProgressDrawable(createProgressDrawable(currentColor));
		blurSeekBar.setProgressDrawable(createProgressDrawable(currentColor));
		// Rebinds every swatch so the select mark moves to the new color.
		adapter.notifyDataSetChanged();
		// Alpha and blur stay adjustable only for themes that support them; the dark theme does not.
		setAlphaEnable(theme.isOverlayEnabled());
		setBlurEnable(theme.supportsBlur());
	}

	/**
	 * Builds a track from a background layer and a ClipDrawable filled with the given color; the
	 * clip reveals a left-anchored share of the fill in proportion to its level, and the layer ids
	 * let the bar find the layer to advance.
	 */
	private Drawable createProgressDrawable(int color) {
		int radius = DisplayUtil.dpToPx(ApplicationHolder.getInstance().getApplication(), 8);

		// 背景
		GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { 0x29000000, 0x29000000 });
		bg.setCornerRadius(radius);

		// 进度
		GradientDrawable progress = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { color, color });
		progress.setCornerRadius(radius);

		ClipDrawable clip = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

		LayerDrawable layer = new LayerDrawable(new Drawable[] { bg, clip });
		layer.setId(0, android.R.id.background);
		layer.setId(1, android.R.id.progress);
		return layer;
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.colorListener = listener;
	}

	public int getSkinAlpha() {
		return alphaSeekBar.getProgress();
	}

	public int getSkinBlur() {
		return blurSeekBar.getProgress();
	}

	public void setSkinAlpha(int alpha) {
		alphaSeekBar.setProgress(alpha, false);
	}

	public void setSkinBlur(int blur) {
		blurSeekBar.setProgress(blur, false);
	}

	public void setAlphaEnable(boolean enable) {
		alphaSeekBar.setEnabled(enable);
	}

	public void setBlurEnable(boolean enable) {
		blurSeekBar.setEnabled(enable);
	}

	public void showCustomPanel() {
		// Seeds both custom bars from currentColor before sliding in, and does nothing if child 1
		// is already showing.
		if (getDisplayedChild() != 1) {
			hueSeekBar.setColor(currentColor);
			saturationSeekBar.setColor(currentColor);
			setOutAnimation(getContext(), R.anim.left_out);
			setInAnimation(getContext(), R.anim.right_in);
			showNext();
		}
	}

	private void hideCustomPanel() {
		if (getDisplayedChild() != 0) {
			setOutAnimation(getContext(), R.anim.right_out);
			setInAnimation(getContext(), R.anim.left_in);
			showPrevious();
		}
	}

	/**
	 * Updates slot 0 in memory, redraws only that item, and persists the color through
	 * ThemeManager so the constructor picks it up next time.
	 */
	private void setCustomColor(int color) {
		swatchColors[0] = color;
		adapter.notifyItemChanged(0);

		ThemeManager.setCustomColor(color);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs before the fromUser check and before the color is read below, so a hue drag
		// repaints the value bar and getColor then uses the new hue.
		if (seekBar == hueSeekBar) {
			saturationSeekBar.setHue(hueSeekBar.getHue());
		}
		if (fromUser) {
			if (seekBar == alphaSeekBar) { // 透明度
				if (colorListener != null) {
					colorListener.onAlphaChanged(progress);
				}
			} else if (seekBar == blurSeekBar) {// 模糊
				if (colorListener != null) {
					colorListener.onBlurChanged(progress);
				}
			} else {
				currentColor = saturationSeekBar.getColor();
				setCustomColor(currentColor);
				if (colorListener != null) {
					colorListener.onColorChanged(currentColor);
				}
			}
		}
	}
}
