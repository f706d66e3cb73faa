/*
 * Tests the two-minute throttle on preloading. loadAds stores the time of the call as
 * "load_interval_time" in the "load_interval" preferences. A call within two minutes of that time
 * loads nothing and leaves the stored time unchanged. setUp wipes the caches and the stored time
 * and installs Facebook, so every enabled provider fills. The config switches set to "0" keep the
 * providers they name from loading.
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.inter.luckylib.AdTestSupport.context;
import static com.inter.luckylib.AdTestSupport.idle;
import static com.inter.luckylib.AdTestSupport.installFacebook;
import static com.inter.luckylib.AdTestSupport.resetAds;
import static com.inter.luckylib.AdTestSupport.setConfig;
import static com.inter.luckylib.AdTestSupport.size;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadIntervalSchedulerTest {
    private SharedPreferences interval;

    @Before
    public void setUp() throws Exception {
        interval = context().getSharedPreferences("load_interval", Context.MODE_PRIVATE);
        // The application's start has already asked for the preload.
        assertTrue(interval.getLong("load_interval_time", 0) > 0);
        resetAds();
        // Without this, the stamp from the application's start would refuse the test's first call.
        interval.edit().clear().commit();
        // With the Facebook app installed, the Facebook native and banner caches also fill.
        installFacebook();
    }

    @Test
    public void preloadFillsEveryEnabledCacheOnceInTwoMinutes() throws Exception {
        LoadIntervalScheduler.loadAds();
        idle();
        assertEquals(1, NativeAdManager.cachedAds.size());
        assertEquals(1, NativeAdManager.cachedAdsSecondary.size());
        assertEquals(1, FacebookBannerCache.ecpmBanners.size());
        assertEquals(1, FacebookBannerCache.matchBanners.size());
        // Adx interstitials, adx natives and admob natives each hold two ads, while every other
        // cache holds one.
        assertEquals(2, AdxInterstitialCache.getInstance().countCachedAds());
        assertEquals(2, AdxNativeAdManager.getInstance().countAvailable());
        assertEquals(2, AdmobNativeAdManager.getInstance().getCachedCount());
        assertEquals(1, size(BannerAdManager.getInstance(), "ecpmBanners"));
        assertEquals(1, size(BannerAdManager.getInstance(), "ctrBanners"));
        assertEquals(1, size(InterstitialCache.getInstance(), "ecpmAds"));
        assertEquals(1, size(InterstitialCache.getInstance(), "matchAds"));

        // resetAds clears the caches but not the preference, so the call right after it still
        // falls within the window.
        resetAds();
        LoadIntervalScheduler.loadAds();
        idle();
        assertEquals(0, NativeAdManager.cachedAds.size());
        assertEquals(0, AdxInterstitialCache.getInstance().countCachedAds());
        assertEquals(0, AdmobNativeAdManager.getInstance().getCachedCount());

        // A refused call leaves the window where it was: the next call after it ends loads.
        interval.edit().putLong("load_interval_time", System.currentTimeMillis() - 2 * 60 * 1000 + 500).commit();
        LoadIntervalScheduler.loadAds();
        idle();
        assertEquals(0, NativeAdManager.cachedAds.size());
        // The stamp was set to now − 120000 ms + 500 ms, so the window ends 500 ms later. After
        // sleeping 600 ms, the next call is past it and loads.
        Thread.sleep(600);
        LoadIntervalScheduler.loadAds();
        idle();
        assertEquals(1, NativeAdManager.cachedAds.size());
    }

    @Test
    public void switchesTurnProvidersOff() throws Exception {
        setConfig("facebook_switch", "0");
        setConfig("adx_switch", "0");
        LoadIntervalScheduler.loadAds();
        idle();
        assertEquals(0, NativeAdManager.cachedAds.size());
        assertEquals(0, FacebookBannerCache.ecpmBanners.size());
        assertEquals(0, AdxNativeAdManager.getInstance().countAvailable());
        // With both switches at "0", the admob caches checked here also stay empty.
        assertEquals(0, size(InterstitialCache.getInstance(), "ecpmAds"));
        assertEquals(0, AdmobNativeAdManager.getInstance().getCachedCount());
    }
}
