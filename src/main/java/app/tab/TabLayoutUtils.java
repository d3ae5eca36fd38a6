/*
 * Static helpers a screen calls on its TabLayout: one switches the bar to scrolling and clears the
 * tab tooltips, the other narrows the indicator.
 */
package app.tab;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.TooltipCompat;

import com.google.android.material.tabs.TabLayout;

/**
 * Small fixes applied to the app's tab bars.
 */
public final class TabLayoutUtils {

    private TabLayoutUtils() {
    }

    /**
     * Makes the bar scroll when its tabs are wider than the screen, and takes the long-press
     * tooltip off each tab (the title is already on it).
     */
    public static void prepare(TabLayout tabLayout) {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The code takes the first child as the strip of tab views. Only tabs present at this call
        // lose their tooltip, so call it after the tabs are added.
        View strip = tabLayout.getChildAt(0);
        if (strip instanceof ViewGroup) {
            ViewGroup tabs = (ViewGroup) strip;
            for (int i = 0; i < tabs.getChildCount(); i++) {
                // A null text removes the tooltip and with it the long-press popup.
                TooltipCompat.setTooltipText(tabs.getChildAt(i), null);
            }
        }
    }

    /**
     * Sizes the selection indicator to the tab's title instead of the whole tab.
     */
    public static void adjustIndicator(TabLayout tabLayout) {
        tabLayout.setTabIndicatorFullWidth(false);
    }
}
