/*
 * Tests the interstitial waterfall. The time of the last show is kept as "show_time" in the
 * "interstitialAd" preferences. A call while still within a provider's interval since that time
 * skips that provider. Each successful show consumes one cached ad and logs an event under the
 * MobclickAgent tag. Adx's ecpm ad comes first, an empty adx hands on to admob ecpm and then admob
 * match, and an ad cached more than half an hour earlier is dropped rather than shown.
 */
package com.inter.luckylib.withadsbasic;

import android.content.Context;
import android.content.SharedPreferences;

import com.inter.luckylib.cache.AdxInterstitialCache;
import com.inter.luckylib.cache.InterstitialCache;
import com.inter.luckylib.support.CachedInterstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static com.inter.luckylib.AdTestSupport.context;
import static com.inter.luckylib.AdTestSupport.field;
import static com.inter.luckylib.AdTestSupport.idle;
import static com.inter.luckylib.AdTestSupport.resetAds;
import static com.inter.luckylib.AdTestSupport.size;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InterstitialWaterfallTest {
    private SharedPreferences shows;

    @Before
    public void setUp() throws Exception {
        resetAds();
        shows = context().getSharedPreferences("interstitialAd", Context.MODE_PRIVATE);
        // Clearing show_time means no earlier show holds back the first call.
        shows.edit().clear().commit();
    }

    private String events() {
        StringBuilder out = new StringBuilder();
        // Each analytics event appears as one log message under this tag, so the test matches
        // events as substrings of the joined text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }

    @Test
    public void facebookHandsOnAndAdxShowsItsEcpmAdFirst() {
        AdxInterstitialCache adx = AdxInterstitialCache.getInstance();
        adx.preloadAd(context());
        adx.preloadEcpmAd(context());
        idle();
        AdWaterfall.getInstance().loadInterstitial(context(), 0, AdEventKeys.homePlacement);
        // Two ads were cached and one remains, and the events show that the ecpm ad was the one
        // shown.
        assertEquals(1, adx.countCachedAds());
        assertTrue(shows.getLong("show_time", 0) > 0);
        assertTrue(events().contains("inter_adx_ecpm {home=show}"));
        assertTrue(events().contains("inter_adx_ecpm {home=open}"));

        // Shown 10 s ago: every provider is inside its interval and is skipped.
        shows.edit().putLong("show_time", System.currentTimeMillis() - 10 * 1000).commit();
        AdWaterfall.getInstance().loadInterstitial(context(), 0, AdEventKeys.homePlacement);
        assertEquals(1, adx.countCachedAds());
    }

    @Test
    public void emptyAdxHandsOnToAdmobUntilTheOrderEnds() throws Exception {
        InterstitialCache admob = InterstitialCache.getInstance();
        admob.loadEcpmAd(context());
        admob.loadMatchAd(context());
        // The second match load still leaves only one ad, as the size check shows.
        admob.loadMatchAd(context());
        idle();
        assertEquals(1, size(admob, "matchAds"));
        String[] expected = {"inter_admob_ecpm {other=show}", "inter_admob_match {other=show}"};
        for (String event : expected) {
            // Each pass clears show_time, so only emptiness, not the interval, moves the waterfall
            // on to the next provider.
            shows.edit().clear().commit();
            AdWaterfall.getInstance().loadInterstitial(context(), 0, AdEventKeys.otherPlacement);
            assertTrue(events().contains(event));
        }
        shows.edit().clear().commit();
        AdWaterfall.getInstance().loadInterstitial(context(), 0, AdEventKeys.otherPlacement);
        // With every cache used up, nothing is shown, so show_time is never written.
        assertEquals(0, shows.getLong("show_time", 0));
    }

    @Test
    public void expiredInterstitialsAreDropped() throws Exception {
        InterstitialCache admob = InterstitialCache.getInstance();
        admob.loadEcpmAd(context());
        idle();
        ((List<CachedInterstitial>) field(admob, "ecpmAds")).get(0).setLoadTime(System.currentTimeMillis() - 31 * 60 * 1000);
        admob.showInterstitial(context(), 2, AdEventKeys.homePlacement);
        assertEquals(0, size(admob, "ecpmAds"));
        // The stale ad is removed and no show is recorded.
        assertEquals(0, shows.getLong("show_time", 0));
    }
}
