// Stand-in for the ad vendor library's com.prisario.adv.NativeAdsContainer (not on Maven Central):
// a list row that would load and show a native ad. It never has an ad: loadAd finds none, the row
// stays empty and collapsed, and the listener is never called.
package com.prisario.adv;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * A row that holds a native ad once one is loaded; here none ever is, so it stays empty.
 */
public class NativeAdsContainer extends FrameLayout {
    private String groupName;
    private boolean autoControl = true;
    private int inflateLayoutId;
    private OnNativeViewChangedListener listener;

    public NativeAdsContainer(Context context) {
        super(context);
        setVisibility(GONE);
    }

    /** The ad placement group to load from. */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /** Whether the container loads and releases by itself with its window. */
    public void setAutoControl(boolean autoControl) {
        this.autoControl = autoControl;
    }

    /** The layout an ad would be shown in. */
    public void setInflateLayoutId(int layoutId) {
        inflateLayoutId = layoutId;
    }

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
        this.listener = listener;
    }

    /**
     * There is no ad to load: the container stays empty and hidden.
     */
    public void loadAd() {
        removeAllViews();
        setVisibility(GONE);
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }

    /**
     * Told when the shown ad view changes.
     */
    public interface OnNativeViewChangedListener {
        void onNativeViewChanged(NativeAdView nativeAdView);
    }
}
