/*
 * Converts between item positions and positions in a RecyclerView list that holds header rows
 * (offset) and native ad slots. The values in adPositions are slot indexes in the list after ads
 * are inserted, counted after the headers. The position, count and ad-check methods all walk the
 * array in ascending order and ignore it when enabled is false. createAdContainer creates and
 * loads ad views and keeps each one so that destroyAds can release them. The nested view holder
 * styles those ad views with the current theme.
 */
package app.music.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.player.music.equalizer.musicplayer.R;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;

import java.util.ArrayList;
import java.util.List;

import adapter.AdPositionMapper;
import app.skin.NativeAdStyleListener;
import theme.Theme;
import theme.ThemeManager;
import util.ColorUtil;
import util.DensityUtil;
import util.ResourceUtil;
import util.ViewUtil;

public class NativeAdPositionHelper implements AdPositionMapper {
    // 广告原始位置数组,0下标,没有列表头,偏移量为0
    private final int[] adPositions;
    // 偏移量
    private int offset;

    private boolean enabled = true;

    private final Context context;

    private final List<NativeAdsContainer> adContainers;

    public NativeAdPositionHelper(Context context, boolean isPro) {
        this.context = context;
        if (isPro) {
            // The isPro flag chooses between no ad slots and a single slot at index 12.
            this.adPositions = new int[]{};
        } else {
            this.adPositions = new int[]{12};
        }
        this.adContainers = new ArrayList<>();
    }

    /**
     * 原始位置转换为包裹了广告之后当前position
     */
    @Override
    public int toWrappedPosition(int originPosition) {
        // Negative positions are returned unchanged, and no header offset is added to them.
        if (originPosition < 0) return originPosition; // 如果position <0,就不做映射
        int toPosition = originPosition;
        if (enabled) {
            for (int adsPosition : adPositions) {
                // Each slot at or below the growing position pushes the item one place down. With
                // slot {12} and offset 1, item 11 maps to 12, and item 12 maps to 13 + 1 = 14.
                if (toPosition < adsPosition) {
                    break;
                }
                toPosition++;
            }
        }
        return toPosition + offset;
    }

    /**
     * 包裹了广告之后的位置toPosition转换为原始位置
     */
    @Override
    public int toOriginalPosition(int toPosition) {
        int fromPosition = toPosition;
        if (enabled) {
            int adNum = 0;
            for (int adsPosition : adPositions) {
                // Counts the slots before this list position, with the header offset included,
                // then removes those slots and the headers. With slot {12} and offset 0, position
                // 13 maps back to item 12 and position 11 stays 11.
                if (fromPosition < adsPosition + offset) {
                    break;
                }
                adNum++;
            }
            fromPosition = toPosition - adNum;
        }
        return fromPosition - offset;
    }

    public int toWrappedCount(int count) {
        int result = count;
        if (result == 0) {
            // An empty list yields 0, with no header rows added.
            return 0;
        }
        if (enabled) {
            for (int i = 0; i < adPositions.length; i++) {
                // A slot is counted only when the items reach it. With slot {12}, 11 items give
                // 11, while 12 items give 13, with the ad placed after the last item.
                if (count < (adPositions[i] - i)) {
                    break;
                }
                result += 1;
            }
        }
        return result + offset;
    }

    public NativeAdsContainer createAdContainer(int layoutId) {
        NativeAdsContainer adsContainer = new NativeAdsContainer(context);
        adsContainer.setGroupName("ADMOB_NATIVE_BANNER");
        // Auto control is turned off and loadAd is called right away. Every container is kept in
        // adContainers so that destroyAds can reach it.
        adsContainer.setAutoControl(false);
        adsContainer.setInflateLayoutId(layoutId);
        adsContainer.loadAd();
        adContainers.add(adsContainer);
        return adsContainer;
    }

    public boolean isHeaderPosition(int position) {
        return position < offset;
    }

    public boolean isAdPosition(int position) {
        // Header rows are never ad slots.
        if (position < offset) // 跳过header
            return false;
        if (enabled) {
            int p = position - offset;
            for (int adPosition : adPositions) {
                if (p < adPosition) break;
                if (p == adPosition) return true;
            }
        }
        return false;
    }


    public void destroyAds() {
        for (NativeAdsContainer adsContainer : adContainers) {
            adsContainer.destroy();
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static class NativeAdViewHolder extends RecyclerView.ViewHolder implements NativeAdStyleListener, NativeAdsContainer.OnNativeViewChangedListener {

        /**
         * Starts with the theme that is current when the holder is created, and is replaced by
         * applyStyle.
         */
        private Theme style = ThemeManager.getInstance().getCurrentTheme();

        public NativeAdViewHolder(View itemView) {
            // The cast requires itemView to be a NativeAdsContainer. The listener lets each newly
            // supplied ad view be themed.
            super(itemView);
            ((NativeAdsContainer) itemView).setOnNativeViewChangedListener(this);
        }

        @Override
        public boolean applyTheme(Theme theme, Object o, View view) {
            // Styles the four ad view tags and returns true for them, with colours chosen by
            // theme.isLight(). Any other tag returns false.
            if ("nativeAdButton".equals(o)) {
                int instantColor = ResourceUtil.getColor(view.getContext(), R.color.appwall_color_install_green);
                Drawable drawable = ColorUtil.createPressedDrawable(instantColor, 0x1AFFFFFF, DensityUtil.dp2px(view.getContext(), 2));
                ViewUtil.setBackground(view, drawable);
                return true;
            } else if ("nativeAdBackground".equals(o)) {
                view.setBackgroundColor(theme.isLight() ? 0x0D000000 : 0x0DFFFFFF);
                return true;
            } else if ("nativeAdDivider".equals(o)) {
                view.setBackgroundColor(theme.isLight() ? 0x1A000000 : 0x1AFFFFFF);
                return true;
            } else if ("nativeAdFlag".equals(o)) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getThemeColor());
                textView.setBackgroundColor(theme.isLight() ? 0x1A000000 : 0x33FFFFFF);
                return true;
            }
            return false;
        }

        @Override
        public void onNativeViewChanged(NativeAdView nativeAdView) {
            if (nativeAdView != null) {
                // Applies the last stored style, so an ad that loads after applyStyle still
                // matches the list.
                ThemeManager.getInstance().applyTheme(nativeAdView, style, this);
            }
        }

        public void applyStyle(Theme theme) {
            // style is updated only for a non-null theme, so later ad views keep the last non-null
            // one.
            if (theme != null) {
                style = theme;
            }
            ThemeManager.getInstance().applyTheme(itemView, theme, this);
        }

    }
}
