package com.inter.luckylib.support;

import com.google.android.gms.ads.NativeExpressAdView;

/**
 * A cached native ad.
 */
public class CachedNativeAd extends CachedAd<NativeExpressAdView> {
}
