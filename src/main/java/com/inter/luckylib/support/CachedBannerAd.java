package com.inter.luckylib.support;

import com.google.android.gms.ads.AdView;

/**
 * A cached banner ad.
 */
public class CachedBannerAd extends CachedAd<AdView> {
}
