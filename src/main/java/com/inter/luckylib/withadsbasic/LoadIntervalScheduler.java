/*
 * Starts preloading across the ad caches at most once per two-minute window, keeping the window's
 * timestamp in SharedPreferences. When the window has passed, it records the new time first. It
 * then starts the Facebook native and banner loads if the Facebook switch is "1", and the adx,
 * banner and admob loads if the adx switch is "1".
 */
package com.inter.luckylib.withadsbasic;

import android.content.Context;
import android.content.SharedPreferences;

import com.inter.luckylib.cache.AdmobNativeAdManager;
import com.inter.luckylib.cache.AdxInterstitialCache;
import com.inter.luckylib.cache.AdxNativeAdManager;
import com.inter.luckylib.cache.BannerAdManager;
import com.inter.luckylib.cache.InterstitialCache;
import com.inter.luckylib.cache.NativeAdManager;
import com.inter.luckylib.mainapp.LuckyApplication;
import com.inter.luckylib.support.AdConfig;

public class LoadIntervalScheduler {
    /**
     * Reads LuckyApplication.appContext directly, so that field must already be set when this is
     * called.
     */
    public static void loadAds() {
        // Because the timestamp is stored in preferences, the two-minute window persists across
        // process restarts, unlike the static load times inside FacebookBannerCache.
        SharedPreferences sp = LuckyApplication.appContext.getSharedPreferences("load_interval", Context.MODE_PRIVATE);
        Long lastLoadTime = sp.getLong("load_interval_time", 0l);
        // 2 * 60 * 1000 = 120000 ms. Math.abs also lets a backwards clock change pass. Only a call
        // that loads restarts the 2-minute window.
        if (Math.abs(System.currentTimeMillis() - lastLoadTime) > 2 * 60 * 1000) {
            // Uses commit, a synchronous write, so the new timestamp is saved before any loader
            // starts.
            sp.edit().putLong("load_interval_time", System.currentTimeMillis()).commit();
            // Both switches are compared with "1" using equals, so a null or any other value skips
            // that group of loads.
            if ("1".equals(AdConfig.getFacebookSwitch(LuckyApplication.appContext))) {
                NativeAdManager.getInstance().loadAd(LuckyApplication.appContext);
                NativeAdManager.getInstance().loadAdSecondary(LuckyApplication.appContext);
                FacebookBannerCache.getInstance().cacheMatchBanner(LuckyApplication.appContext);
                //loadBanner
                FacebookBannerCache.getInstance().cacheEcpmBanner(LuckyApplication.appContext);
            }
            // Besides the adx loads, the adx switch also gates the BannerAdManager banners and the
            // admob interstitial and native loads.
            if ("1".equals(AdConfig.getAdxSwitch(LuckyApplication.appContext))) {
                // adx 插屏广告
                AdxInterstitialCache.getInstance().preloadAd(LuckyApplication.appContext);
                AdxInterstitialCache.getInstance().preloadEcpmAd(LuckyApplication.appContext);
                //  adx原生广告
                AdxNativeAdManager.getInstance().loadNormalAd(LuckyApplication.appContext);

                AdxNativeAdManager.getInstance().loadEcpmAd(LuckyApplication.appContext);
                //loadBanner
                BannerAdManager.getInstance().loadCtrBanner(LuckyApplication.appContext);
                BannerAdManager.getInstance().loadEcpmBanner(LuckyApplication.appContext);
                // load admob广告
                InterstitialCache.getInstance().loadMatchAd(LuckyApplication.appContext);
                InterstitialCache.getInstance().loadEcpmAd(LuckyApplication.appContext);
                // load admob 原生广告
                AdmobNativeAdManager.getInstance().loadEcpmAd(LuckyApplication.appContext);
                AdmobNativeAdManager.getInstance().loadNormalAd(LuckyApplication.appContext);
            }
        }
    }
}
