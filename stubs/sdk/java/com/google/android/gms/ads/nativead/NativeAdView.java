// Stand-in for com.google.android.gms.ads.nativead.NativeAdView of the Google Mobile Ads SDK
// (not on Maven Central). It is only the layout that would frame a native ad; no ad is ever
// put in it.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of a native ad.
 */
public class NativeAdView extends FrameLayout {

    /**
     * Only the constructors exist here, while the SDK's class also takes the ad and its asset
     * views, as with setNativeAd.
     */
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
