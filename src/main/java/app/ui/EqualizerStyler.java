/*
 * Builds theme-colored drawables for equalizer controls and assigns them to views according to
 * their color tag. styleView switches on the tag and fetches the base images. It combines them
 * through createTintedLayer, which stacks a base under a mask tinted to a color, and
 * createSeekBarTrack, which builds the rounded track with background and progress layers; both
 * helpers are public and can be used alone. The theme color is read from ThemeManager at each
 * call, so a theme change needs another call to restyle. Disabled looks use one fixed grey instead
 * of the theme color.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

import audio.player.music.equalizer.musicplayer.R;

import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;

import resource.DrawableUtil;

import util.AppContext;
import util.ColorStates;
import util.ColorUtil;
import util.DensityUtil;
import util.ViewUtil;

import theme.ThemeManager;

public class EqualizerStyler {

    /**
     * Returns true when the tag is one of the recognised ones, false for any other tag, leaving
     * the view untouched. For the seek-bar and rotate-bar tags it also returns true when the view
     * is not of the expected type, though nothing is changed then.
     */
    public static boolean styleView(Context context, Object colorTag, View v) {
        int primaryColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        if ("spinnerBackground".equals(colorTag)) {
            // Spinner backgrounds get a fixed selector of two translucent whites, independent of
            // the theme color.
            ViewUtil.setBackground(v, ColorUtil.createSelector(0x1affffff, 0x26ffffff));
        } else if ("equalizerSelectBox".equals(colorTag)) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            Drawable onDrawable = DrawableUtil.getDrawable(context, R.drawable.equalizer_toggle_on);
            Drawable maxDrawable = DrawableUtil.getDrawable(context, R.drawable.equalizer_toggle_on2);
            Drawable offDrawable = DrawableUtil.getDrawable(context, R.drawable.equalizer_toggle_off);
            // The on image is the base and on2 is the mask tinted with the theme color, so only
            // the mask part follows the theme.
            LayerDrawable selectedDrawable = createTintedLayer(onDrawable, maxDrawable, primaryColor);
            // The selected entry goes in before the default one because a StateListDrawable shows
            // the first entry whose states match.
            stateListDrawable.addState(ColorStates.selectedState, selectedDrawable);
            stateListDrawable.addState(ColorStates.defaultState, offDrawable);
            // Starts in the default state, so the off image shows until the view reports selected.
            stateListDrawable.setState(ColorStates.defaultState);
            ViewUtil.setBackground(v, stateListDrawable);
        } else if ("equalizerSeekBar".equals(colorTag)) {
            if (v instanceof SeekBar) {
                Drawable normalDrawable = DrawableUtil.getDrawable(context, R.drawable.equalizer_seek_normal);
                Drawable enableDrawable = DrawableUtil.getDrawable(context, R.drawable.equalizer_seek_normal2);
                Drawable disableDrawable = DrawableUtil.getDrawable(context, R.drawable.equalizer_seek_normal2_disabled);

                // Enabled and disabled thumbs share one base image and differ only in their mask
                // and its tint: theme color versus a fixed grey.
                LayerDrawable enable = createTintedLayer(normalDrawable, enableDrawable, primaryColor);
                LayerDrawable disable = createTintedLayer(normalDrawable, disableDrawable, 0xff818a94);

                StateListDrawable thumb = new StateListDrawable();
                thumb.addState(ColorStates.enabledState, enable);
                thumb.addState(ColorStates.disabledState, disable);

                SeekBar seekBar = (SeekBar) v;
                seekBar.setThumb(thumb);

                LayerDrawable progress = createSeekBarTrack(context, primaryColor);
                seekBar.setProgressDrawable(progress);
            }
        } else if ("equalizerHorizontalSeekBar".equals(colorTag)) {
            // Built the same way as the equalizerSeekBar branch, only from the volume thumb
            // images.
            if (v instanceof SeekBar) {
                Drawable normalDrawable = DrawableUtil.getDrawable(context, R.drawable.equalizer_volume_thumb);
                Drawable enableDrawable = DrawableUtil.getDrawable(context, R.drawable.equalizer_volume_thumb2);
                Drawable disableDrawable = DrawableUtil.getDrawable(context, R.drawable.equalizer_volume_thumb2_disabled);

                LayerDrawable enable = createTintedLayer(normalDrawable, enableDrawable, primaryColor);
                LayerDrawable disable = createTintedLayer(normalDrawable, disableDrawable, 0xff818a94);

                StateListDrawable thumb = new StateListDrawable();
                thumb.addState(ColorStates.enabledState, enable);
                thumb.addState(ColorStates.disabledState, disable);

                SeekBar seekBar = (SeekBar) v;
                seekBar.setThumb(thumb);

                LayerDrawable progress = createSeekBarTrack(context, primaryColor);
                seekBar.setProgressDrawable(progress);
            }
        } else if ("equalizerRotateStepBar".equals(colorTag)) {
            if (v instanceof RotateStepBar) {

                StateListDrawable extraGraduation = new StateListDrawable();
                Drawable extraGraduationNormal = DrawableUtil.getDrawable(context, R.drawable.rotate_extra_graduation);
                // LightingColorFilter multiplies each channel by the given color, so a white image
                // takes on that color and a grey one a darker shade of it.
                extraGraduationNormal.setColorFilter(new LightingColorFilter(primaryColor, 1));

                Drawable extraGraduationSelected = DrawableUtil.getDrawable(context, R.drawable.rotate_extra_graduation_selected);
                extraGraduationSelected.setColorFilter(new LightingColorFilter(Color.BLACK, 1));
                // The theme-tinted image shows when selected and the black-tinted one otherwise,
                // whatever the resource names suggest.
                extraGraduation.addState(ColorStates.selectedState, extraGraduationNormal);
                extraGraduation.addState(ColorStates.defaultState, extraGraduationSelected);
                extraGraduation.setState(ColorStates.defaultState);

                StateListDrawable indicatorDrawable = new StateListDrawable();
                Drawable rotateIndicatorNormal = DrawableUtil.getDrawable(context, R.drawable.rotate_indicator);
                Drawable rotateIndicatorPressed = DrawableUtil.getDrawable(context, R.drawable.rotate_indicator_pressed2);
                rotateIndicatorPressed.setColorFilter(new LightingColorFilter(primaryColor, 1));
                // The pressed look stacks the plain indicator under a theme-tinted overlay; the
                // default look stacks it under a grey-tinted overlay.
                LayerDrawable pressed = new LayerDrawable(new Drawable[]{rotateIndicatorNormal, rotateIndicatorPressed});

                Drawable disabledIndicatorNormal = DrawableUtil.getDrawable(context, R.drawable.rotate_indicator);
                Drawable rotateIndicatorPressedDisabled = DrawableUtil.getDrawable(context, R.drawable.rotate_indicator_pressed_disabled);
                rotateIndicatorPressedDisabled.setColorFilter(new LightingColorFilter(0xff818a94, 1));
                LayerDrawable disabled = new LayerDrawable(new Drawable[]{disabledIndicatorNormal, rotateIndicatorPressedDisabled});

                indicatorDrawable.addState(ColorStates.pressedState, pressed);
                indicatorDrawable.addState(ColorStates.defaultState, disabled);
                indicatorDrawable.setState(ColorStates.defaultState);

                // Main graduation marks switch to the theme-tinted image when selected and use the
                // plain one otherwise.
                StateListDrawable mainGraduation = new StateListDrawable();
                Drawable mainGraduationNormal = DrawableUtil.getDrawable(context, R.drawable.rotate_main_graduation);
                Drawable mainGraduationSelected = DrawableUtil.getDrawable(context, R.drawable.rotate_main_graduation_selected);
                mainGraduationSelected.setColorFilter(new LightingColorFilter(primaryColor, 1));
                mainGraduation.addState(ColorStates.selectedState, mainGraduationSelected);
                mainGraduation.addState(ColorStates.defaultState, mainGraduationNormal);
                mainGraduation.setState(ColorStates.defaultState);

                RotateStepBar rotateStepBar = (RotateStepBar) v;
                rotateStepBar.setExtraGraduationDrawable(extraGraduation);
                rotateStepBar.setIndicatorDrawable(indicatorDrawable);
                rotateStepBar.setMainGraduationDrawable(mainGraduation);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 把灰色位图 → 着色成任意颜色
     */
    private static BitmapDrawable tintBitmap(Bitmap src, int color) {
        // Draws into a new ARGB_8888 bitmap of the same size, leaving src unchanged. SRC_IN keeps
        // each source pixel's alpha but replaces its color, so the grey shape comes out in solid
        // color with the same edges.
        Bitmap bm = Bitmap.createBitmap(
                src.getWidth(),
                src.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        PorterDuffColorFilter cf = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(cf);
        canvas.drawBitmap(src, 0, 0, paint);
        // 包装成 BitmapDrawable
        return new BitmapDrawable(bm);
    }

    public static LayerDrawable createTintedLayer(Drawable base, Drawable mask, int color) {
        // From Lollipop on, the mask itself is tinted with a color filter, so the drawable passed
        // in is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mask.setColorFilter(new LightingColorFilter(color, 1));
            return new LayerDrawable(new Drawable[]{base, mask});
        } else {
            // Below Lollipop the mask must be a BitmapDrawable or this cast throws; a tinted copy
            // takes its place in the layer, and the original mask stays untinted.
            BitmapDrawable bd = (BitmapDrawable) mask;
            Bitmap srcBmp = bd.getBitmap();
            BitmapDrawable tintedBmp = tintBitmap(srcBmp, color);

            // 新建 LayerDrawable
            return new LayerDrawable(new Drawable[]{base, tintedBmp});
        }
    }

    /**
     * 创建 SeekBar 进度条的 Drawable，进度颜色取自当前主题色。
     *
     *
     * @param color 未使用，进度颜色始终取当前主题色
     * @return 可直接 setProgressDrawable 的 LayerDrawable
     */
    public static LayerDrawable createSeekBarTrack(Context ctx, int color) {
        int primaryColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor(); // 主题色
        // Alpha 0x66 is 102 of 255, so the track is about 40% black.
        int bgColor = 0x66000000; // 半透明灰

        int cornerInDp = 2;
        // The 2dp radius is converted to pixels for the screen density using the application
        // context, not ctx.
        int cornerPx = DensityUtil.dp2px(AppContext.getInstance().getContext(), cornerInDp);

        // 1. 背景
        GradientDrawable bg = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{bgColor, bgColor});
        bg.setCornerRadius(cornerPx);

        // 2. 进度（启用态）
        GradientDrawable pg = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{primaryColor, primaryColor});
        pg.setCornerRadius(cornerPx);

        // 3. 进度（禁用态）
        GradientDrawable disabledPG = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{0xff818a94, 0xff818a94});
        disabledPG.setCornerRadius(cornerPx);
        // 4. 状态选择器
        StateListDrawable stateDrawable = new StateListDrawable();
        // The enabled entry is added first so it is checked first; the disabled entry uses the
        // same grey as the disabled thumbs.
        stateDrawable.addState(ColorStates.enabledState, pg);
        stateDrawable.addState(ColorStates.disabledState, disabledPG);

        // 5. 组装 LayerDrawable
        LayerDrawable seekbarPG = new LayerDrawable(new Drawable[]{bg, stateDrawable});
        // Tags the layers with the platform background and progress ids, which Android progress
        // bars use to tell the track layer from the layer that follows the value.
        seekbarPG.setId(0, android.R.id.background);   // 刻度底下的背景
        seekbarPG.setId(1, android.R.id.progress);

        return seekbarPG;
    }
}
