package com.inter.luckylib.support;

import com.google.android.gms.ads.InterstitialAd;

/**
 * A cached interstitial ad.
 */
public class CachedInterstitial extends CachedAd<InterstitialAd> {
}
