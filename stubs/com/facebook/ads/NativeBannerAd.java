// Stand-in for the Facebook ad service SDK, which can't be had here; written from the project's calls.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A small native ad: icon and texts, no media.
 */
public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * The view and icon are ignored, unlike the SDK, which fills the icon view.
     */
    public void registerViewForInteraction(View view, AdIconView iconView, List<View> clickableViews) {
        register(clickableViews);
    }
}
