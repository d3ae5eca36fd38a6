package com.prisario.music.model.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.widget.ImageView;

/**
 * Parcelable color scheme. Implementations must read their fields back in the order they write
 * them.
 */
public interface ColorTheme extends Parcelable {

    /**
     * @return 皮肤类型
     */
	int getType();

	/**
	 * @return 是否是深色主题
	 */
	boolean isDarkTheme();

	/**
	 * @return 主色调
	 */
	int getThemeColor();

	/**
	 * @return 主文字色
	 */
	int getTextColor();

	/**
	 * @return 从文字色
	 */
	int getSubtextColor();

	/**
	 * @return 图标色
	 */
	int getIconColor();

	/**
	 * @return 替换图标色
	 */
	int getIconColorAlt();

	int getTintColor();

	/**
	 * @return 背景色
	 */
	int getBackgroundColor();

	/**
	 * @return 背景覆盖颜色
	 */
	int getOverlayColor();

	/**
	 * @return 分割线颜色
	 */
	int getDividerColor();

    /**
     * @return 背景图
     */
	Drawable getBackgroundDrawable();

    /**
     * @return 预览图
     */
	Drawable getPreviewDrawable();

    /**
     *
     * @return 重点颜色（当背景色是深色时为浅色，当背景色是浅色时为深颜色）
     */
	int getAccentColor();

	/**
	 * The picture theme behind this scheme; a picture theme returns itself.
	 */
	PictureColorTheme getPictureTheme();

    /**
     * 获取背景图文件
     * @param context
     * @return 是否存在有效文件
     */
	boolean loadBitmaps(Context context);

    void loadThumbnail(ImageView imageView);

}
