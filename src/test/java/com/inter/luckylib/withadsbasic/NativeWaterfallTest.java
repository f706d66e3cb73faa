/*
 * Tests the native and banner waterfalls by showing ads into one reused RelativeLayout and
 * matching the text found in it. The Facebook native ad goes first, but only when the app is
 * installed, the switch is on and an ad is cached. Then come adx's ecpm and match ads and then
 * admob. An empty provider loads for the next time, and an expired ad is removed rather than
 * shown. Facebook banners alternate between ecpm and match and fall back to the adx banners. No
 * banner is shown while offline. A failed banner load holds back further loads for a time that
 * depends on the error code.
 */
package com.inter.luckylib.withadsbasic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAdBase;
import com.inter.luckylib.cache.AdmobNativeAdManager;
import com.inter.luckylib.cache.AdxNativeAdManager;
import com.inter.luckylib.cache.BannerAdManager;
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
import static com.inter.luckylib.AdTestSupport.setField;
import static com.renterex.lucky.LuckyTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeWaterfallTest {
    /**
     * A fresh layout is made in setUp for each test and reused by every show call in that test.
     */
    private RelativeLayout layout;

    @Before
    public void setUp() throws Exception {
        resetAds();
        layout = new RelativeLayout(context());
    }

    private String show(String placement) {
        // Each call takes one cached ad from the first provider in the order that has one.
        AdWaterfall.getInstance().loadNative(context(), layout, 0, placement);
        return texts(layout);
    }

    /**
     * Fills adx with one ecpm ad and one normal ad, and admob with one ecpm ad, so the waterfall
     * has three ads to show in order.
     */
    private void cacheAdxAndAdmob() {
        AdxNativeAdManager.getInstance().loadEcpmAd(context());
        AdxNativeAdManager.getInstance().loadNormalAd(context());
        AdmobNativeAdManager.getInstance().loadEcpmAd(context());
        idle();
    }

    @Test
    public void facebookShowsItsCachedAdInTheLayout() {
        installFacebook();
        NativeAdManager.getInstance().loadAd(context());
        idle();
        assertTrue(show(AdEventKeys.aboutPlacement).contains("Ad fb-native-match"));
        // Showing the ad takes it out of the cache.
        assertEquals(0, NativeAdManager.cachedAds.size());
    }

    @Test
    public void facebookOffUninstalledOrEmptyAsksTheNextProvider() {
        cacheAdxAndAdmob();
        // Facebook's app is not installed: adx shows its ecpm ad, then its match ad.
        assertTrue(show(AdEventKeys.aboutPlacement).contains("adx-native-ecpm"));
        assertTrue(show(AdEventKeys.aboutPlacement).contains("adx-native-match"));
        // Installed but switched off, and adx empty: admob shows its ad.
        installFacebook();
        setConfig("facebook_switch", "0");
        assertTrue(show(AdEventKeys.aboutPlacement).contains("admob-native-ecpm"));
        // Switched on but nothing cached: the home placement goes on down the order, which ends
        // with nothing shown; the empty providers load for the next time.
        setConfig("facebook_switch", "1");
        // An empty string means nothing was placed in the layout.
        assertEquals("", show(AdEventKeys.homePlacement));
        idle();
        // After the idle, the loads started by the empty providers have landed: one Facebook ad
        // and one admob normal ad.
        assertEquals(1, NativeAdManager.cachedAds.size());
        assertEquals(1, AdmobNativeAdManager.getInstance().normalAds.size());
    }

    @Test
    public void expiredAdsAreNotShownAndLoadsAreThrottled() throws Exception {
        AdxNativeAdManager adx = AdxNativeAdManager.getInstance();
        adx.loadEcpmAd(context());
        adx.loadEcpmAd(context());
        idle();
        // The second load adds nothing, so a single ad remains.
        assertEquals(1, adx.ecpmAds.size());
        adx.ecpmAds.get(0).setLoadTime(System.currentTimeMillis() - 31 * 60 * 1000);
        setConfig("native_order", "2");
        assertEquals("", show(AdEventKeys.aboutPlacement));
        // The expired ad is not shown and is removed, so nothing is left.
        assertEquals(0, adx.countAvailable());
    }

    @Test
    public void facebookBannersShowEcpmThenMatchElseTheAdxBanner() {
        installFacebook();
        FacebookBannerCache banners = FacebookBannerCache.getInstance();
        banners.cacheEcpmBanner(context());
        banners.cacheMatchBanner(context());
        idle();
        banners.showNative(context(), layout, 0, AdEventKeys.homePlacement);
        assertTrue(texts(layout).contains("Ad fb-banner-ecpm"));
        // A second show on the same placement moves on to the match banner.
        banners.showNative(context(), layout, 0, AdEventKeys.homePlacement);
        assertTrue(texts(layout).contains("Ad fb-banner-match"));

        // Facebook off: home falls back to the adx banners, ecpm first, then ctr.
        setConfig("facebook_switch", "0");
        BannerAdManager.getInstance().loadEcpmBanner(context());
        BannerAdManager.getInstance().loadCtrBanner(context());
        idle();
        banners.showNative(context(), layout, 0, AdEventKeys.homePlacement);
        assertTrue(texts(layout).contains("adx-banner-ecpm"));
        banners.showNative(context(), layout, 0, AdEventKeys.homePlacement);
        assertTrue(texts(layout).contains("adx-banner-ctr"));
    }

    @Test
    public void offlineShowsNoBanner() {
        BannerAdManager.getInstance().loadEcpmBanner(context());
        idle();
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        BannerAdManager.getInstance().showBanner(context(), layout);
        assertEquals(0, layout.getChildCount());
    }

    private void loadEcpmBanner(FacebookBannerCache banners) throws Exception {
        // Zeroing the last load time removes the ordinary load throttle, so only the error hold
        // decides whether a load runs.
        setField(banners, "lastEcpmLoadTime", 0L);
        banners.cacheEcpmBanner(context());
        idle();
    }

    @Test
    public void loadErrorsHoldBannerLoadsBack() throws Exception {
        installFacebook();
        FacebookBannerCache banners = FacebookBannerCache.getInstance();
        // Each case gives an error code, the field that records when it happened, and the hold in
        // minutes: 60 for 1002 and 10 for 1001.
        Object[][] cases = {{1002, "ecpmLastError1002Time", 60}, {1001, "ecpmLastError1001Time", 10}};
        for (Object[] c : cases) {
            NativeAdBase.loadErrorCode = (Integer) c[0];
            loadEcpmBanner(banners);
            NativeAdBase.loadErrorCode = 0;
            loadEcpmBanner(banners);
            // The load made right after the error is still held back, even though it would
            // succeed.
            assertEquals(0, FacebookBannerCache.ecpmBanners.size());
            // The error time is moved back by the hold plus one second, for example now − 3600000
            // − 1000 ms for code 1002, so the next load is allowed.
            setField(banners, (String) c[1], System.currentTimeMillis() - (Integer) c[2] * 60 * 1000L - 1000);
            loadEcpmBanner(banners);
            assertEquals(1, FacebookBannerCache.ecpmBanners.size());
            // Emptying the cache lets the next case start its checks from 0.
            FacebookBannerCache.ecpmBanners.clear();
        }
    }
}
