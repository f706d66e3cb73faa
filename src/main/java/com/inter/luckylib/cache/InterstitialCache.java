/*
 * Keeps two lists of loaded AdMob interstitials and serves them one at a time. loadMatchAd and
 * loadEcpmAd throttle requests through static timestamps. load() then prunes the list and starts a
 * request whose listener appends the ad only once it has loaded, so a failed load leaves the list
 * unchanged. showInterstitial prunes both lists, shows the head of the first non-empty one and
 * marks it shown, so the next prune drops it. With nothing cached it passes the index plus one
 * back to AdWaterfall.
 */
package com.inter.luckylib.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.inter.luckylib.support.AdConfig;
import com.inter.luckylib.support.AdStatusChecker;
import com.inter.luckylib.support.CachedInterstitial;
import com.inter.luckylib.withadsbasic.AdEventKeys;
import com.inter.luckylib.withadsbasic.AdWaterfall;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Admob interstitials in two caches, ecpm and match, in the pattern of AdxInterstitialCache: the
 * ecpm cache is shown first, ads expire after 30 minutes, each cache loads at most once per 20 s.
 */
public class InterstitialCache {
    private static InterstitialCache instance = null;
    /**
     * Static and set before the request starts, so a request that never loads still blocks the
     * next one of its cache for 20 s.
     */
    private static Long lastMatchLoadTime = 0L;
    private static Long lastEcpmLoadTime = 0L;

    private final List<CachedInterstitial> matchAds = new ArrayList<>();
    private final List<CachedInterstitial> ecpmAds = new ArrayList<>();

    public static InterstitialCache getInstance() {
        if (instance == null) {
            instance = new InterstitialCache();
        }
        return instance;
    }

    public void loadMatchAd(Context context) {
        // Math.abs makes a clock set backwards count too: with the last load at 100000 ms and now
        // 90000 ms the gap is 10000 ms and the call returns.
        if (Math.abs(System.currentTimeMillis() - lastMatchLoadTime) <= 20 * 1000) {
            return;
        }
        lastMatchLoadTime = System.currentTimeMillis();
        load(context, AdConfig.getAdmobInterstitialUnitId(context), matchAds);
    }

    public void loadEcpmAd(Context context) {
        if (Math.abs(System.currentTimeMillis() - lastEcpmLoadTime) <= 20 * 1000) {
            return;
        }
        lastEcpmLoadTime = System.currentTimeMillis();
        load(context, AdConfig.getAdmobEcpmInterstitialUnitId(context), ecpmAds);
    }

    private void load(Context context, String adUnitId, final List<CachedInterstitial> ads) {
        removeStale(ads);
        // The limit is checked after pruning, so shown or expired entries free their slots; with
        // the limit "2" a list holding two fresh ads makes no request, and an empty unit id makes
        // none either.
        if (TextUtils.isEmpty(adUnitId) || ads.size() >= Integer.valueOf(AdConfig.getAdmobInterstitialCacheSize())) {
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                CachedInterstitial cached = new CachedInterstitial();
                cached.setAd(interstitialAd);
                cached.setLoadTime(System.currentTimeMillis());
                cached.setShown(false);
                // Runs in the listener callback, after load() has returned; new ads join the end
                // of the list, so the head is the oldest.
                ads.add(cached);
                Log.v("inters_admob_load", "success " + ads.size());
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    // drops shown ads and ads loaded more than 30 minutes ago
    private void removeStale(List<CachedInterstitial> ads) {
        Iterator<CachedInterstitial> iterator = ads.iterator();
        while (iterator.hasNext()) {
            CachedInterstitial cached = iterator.next();
            // The limit is 1,800,000 ms: an ad loaded 31 minutes ago (1,860,000 ms) goes, while
            // one loaded 29 minutes ago stays.
            if (cached.isShown() || Math.abs(System.currentTimeMillis() - cached.getLoadTime()) > 1000 * 60 * 30) {
                iterator.remove();
            }
        }
    }

    /**
     * Shows a cached ad, ecpm first, and stores the show time. With both caches empty the next
     * entry of the interstitial order is asked, unless this is the last one.
     */
    public void showInterstitial(Context context, int index, String where) {
        if (!AdStatusChecker.isConnected(context)) {
            return;
        }
        removeStale(ecpmAds);
        removeStale(matchAds);
        if (ecpmAds.size() > 0) {
            show(context, ecpmAds.get(0), AdEventKeys.interAdmobEcpmEvent, where);
        } else if (matchAds.size() > 0) {
            show(context, matchAds.get(0), AdEventKeys.interAdmobMatchEvent, where);
        } else if (index < AdConfig.getInterstitialOrder(context).split(",").length - 1) {
            AdWaterfall.getInstance().loadInterstitial(context, index + 1, where);
        }
    }

    private void show(final Context context, CachedInterstitial cached, final String event, final String where) {
        AdEventKeys.logEvent(context, event, where, "show");
        // Marked before showing, so a second showInterstitial call does not pick the same ad; the
        // next prune removes it.
        cached.setShown(true);
        InterstitialAd interstitialAd = cached.getAd();
        // Replaces the listener set in load(), whose work ended when the ad was cached.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdEventKeys.logEvent(context, event, where, "close");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdEventKeys.logEvent(context, event, where, "open");
            }
        });
        interstitialAd.show();
        // Written right after show() is called, in the "interstitialAd" preferences under
        // "show_time".
        context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).edit()
                .putLong("show_time", System.currentTimeMillis()).apply();
    }
}
