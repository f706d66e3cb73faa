/*
 * Keeps two pools of preloaded Google Mobile Ads interstitials, an eCPM pool and a standard pool,
 * and shows from them on request. Each preload method has its own 20-second throttle and size cap,
 * and each loaded ad is wrapped with its load time and a shown flag. filterExpired and
 * filterUnused prune a pool before it is counted, filled or shown from. showAd takes from the eCPM
 * pool first, then the standard pool, and when both are empty passes control to the waterfall's
 * next entry. All of this state lives in one lazily created instance plus static timestamps, so a
 * preload must complete before showAd has anything to display.
 */
package com.inter.luckylib.cache;

import android.content.Context;
import android.content.SharedPreferences;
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
import java.util.List;

public class AdxInterstitialCache {

    /**
     * Last load-attempt times for each pool. They start at 0, so the first call to either preload
     * method is never throttled.
     */
    private static Long lastLoadTime = 0L;
    private static Long lastEcpmLoadTime = 0L;
    private static AdxInterstitialCache instance = null;

    /**
     * Ad currently on screen from each pool, set in showAd and cleared to null in that ad's
     * onAdClosed.
     */
    InterstitialAd showingAd;
    InterstitialAd showingFallbackAd;
    /**
     * Most recent request per pool; each preload replaces it, while earlier requests still
     * complete through their own listener.
     */
    InterstitialAd loadingAd;
    CachedInterstitial loadedWrapper;
    CachedInterstitial ecpmLoadedWrapper;
    InterstitialAd ecpmLoadingAd;

    /**
     * The filters replace these lists with new ones, so a reference held outside this class will
     * go stale after the next prune.
     */
    private List<CachedInterstitial> loadedAds = new ArrayList<>();
    private List<CachedInterstitial> ecpmLoadedAds = new ArrayList<>();

    // keeps only ads loaded within the last 30 minutes
    private List<CachedInterstitial> filterExpired(List<CachedInterstitial> ads) {
        if (ads != null && ads.size() > 0) {
            List<CachedInterstitial> temp = new ArrayList<>();
            for (CachedInterstitial e : ads) {
                // The limit is 1,800,000 ms. An ad loaded at 0 ms is kept at 1,740,000 ms (29
                // minutes) and dropped at 1,860,000 ms (31 minutes). Because of Math.abs, a clock
                // moved back by more than 30 minutes also drops the ad.
                if (!(Math.abs(System.currentTimeMillis() -e.getLoadTime())> 1000 * 60 * 30)) {
                    temp.add(e);
                }
            }
            return temp;
        } else {
            // A null or empty list is returned as the same object, not as a copy.
            return ads;
        }
    }

    /**
     * Keeps only wrappers whose shown flag is still false, building a new list the same way
     * filterExpired does.
     */
    private List<CachedInterstitial> filterUnused(List<CachedInterstitial> ads) {
        if (ads != null && ads.size() > 0) {
            List<CachedInterstitial> temp = new ArrayList<>();
            for (CachedInterstitial e : ads) {
                if (!e.isShown()) {
                    temp.add(e);
                }
            }
            return temp;
        } else {
            return ads;
        }
    }
    public static AdxInterstitialCache getInstance() {
        if(instance == null) {
            instance = new AdxInterstitialCache();
        }
        return instance;
    }

    /**
     * Prunes both pools as a side effect, so the count covers only fresh, unshown ads, which
     * showAd could actually display.
     */
    public int countCachedAds() {
        loadedAds = filterUnused(loadedAds);
        loadedAds = filterExpired(loadedAds);
        ecpmLoadedAds = filterUnused(ecpmLoadedAds);
        ecpmLoadedAds = filterExpired(ecpmLoadedAds);
        return loadedAds.size() + ecpmLoadedAds.size();
    }


    public void preloadAd(final Context context) {
        Log.v("inters_adx_loadm","开始缓存adx的 插屏 match");

        String adUnitId = AdConfig.getAdxInterstitialUnitId(context);
        if(TextUtils.isEmpty(adUnitId)) {
            return;
        }
        Log.v("inters_adx_loadm","111");
        long curr = System.currentTimeMillis();
        // With the last attempt at 100,000 ms, a call at 115,000 ms differs by 15,000 ≤ 20,000 and
        // returns. A call at 121,000 ms proceeds.
        if (lastLoadTime != null && Math.abs(curr - lastLoadTime) <= 20 * 1000) {
            Log.v("facebook_native_loadm","60秒内不重复加载");
            return;
        }
        // The timestamp is set before the size check, so a call that finds the pool full still
        // restarts the 20-second window.
        lastLoadTime = System.currentTimeMillis();
        loadedAds = filterExpired(loadedAds);

        // The cap is parsed from a config string, so a non-numeric value throws
        // NumberFormatException. Requests still in flight are not counted, so throttled calls can
        // still push the pool past the cap.
        if (loadedAds.size() < Integer.valueOf(AdConfig.getAdxInterstitialCacheSize())) {
            Log.v("inters_adx_loadm","222");
            loadingAd = new InterstitialAd(context);
            final InterstitialAd ad = loadingAd;
            loadingAd.setAdUnitId(adUnitId);
            loadingAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Checks and stores the ad this listener was set on, even if a later preload
                    // has replaced loadingAd.
                    if (!ad.isLoaded()) {
                        return;
                    }
                    loadedWrapper = new CachedInterstitial();
                    loadedWrapper.setLoadTime(System.currentTimeMillis());
                    loadedWrapper.setShown(false);
                    loadedWrapper.setAd(ad);
                    loadedAds.add(loadedWrapper);
                    loadedAds = filterExpired(loadedAds);
                    loadedAds = filterUnused(loadedAds);
                    Log.v("inters_adx_loadm","sucess "+loadedAds.size());
                    Log.v("load_ad_adx_inter_e","success");
                }
            });

            // Loading is asynchronous. Only onAdLoaded is overridden, so a failed load leaves the
            // pool unchanged and the next preload retries.
            loadingAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showAd(final Context context, final int index, final String where) {
        Log.v("inters_adx_show","开始展示adx 插屏");

        // Interstitial mode "0" makes showAd return before anything is pruned or shown.
        if("0".equals(AdConfig.getInterstitialMode(context))){
            Log.v("inters_adx_show","url");
            return;
        }

        if(!AdStatusChecker.isConnected(context)){
            return;
        }

        // Pruning first ensures that index 0 of either pool is a fresh, unshown ad.
        ecpmLoadedAds = filterExpired(ecpmLoadedAds);
        ecpmLoadedAds = filterUnused(ecpmLoadedAds);
        loadedAds = filterExpired(loadedAds);
        loadedAds = filterUnused(loadedAds);

        Log.v("inters_adx_show","go "+ecpmLoadedAds.size()+":::"+loadedAds.size());

        if (ecpmLoadedAds != null && ecpmLoadedAds.size() > 0 && ecpmLoadedAds.get(0) != null) {
            Log.v("inters_adx_show","111");
            AdEventKeys.logEvent(context, AdEventKeys.interAdxEcpmEvent, where, "show");
            showingAd = ecpmLoadedAds.get(0).getAd();
            // Replaces the load-time listener on the same ad object, so only show events are
            // reported from here on.
            showingAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.v("inters_adx_show","close");
                    AdEventKeys.logEvent(context, AdEventKeys.interAdxEcpmEvent, where, "close");
                    showingAd = null;
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Log.v("inters_adx_show","left");
                    AdEventKeys.logEvent(context, AdEventKeys.interAdxEcpmEvent, where, "left");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.v("inters_adx_show","open");
                    AdEventKeys.logEvent(context, AdEventKeys.interAdxEcpmEvent, where, "open");
                }
            });
            showingAd.show();
            // The ad is flagged as shown and removed from the pool, so the next showAd or count
            // cannot reuse it.
            ecpmLoadedAds.get(0).setShown(true);
            ecpmLoadedAds.remove(0);

            // Both show branches record the same show time in the "interstitialAd" preferences
            // under "show_time".
            SharedPreferences.Editor editor = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).edit();
            editor.putLong("show_time", System.currentTimeMillis());
            editor.apply();
            Log.v("inters_adx_show","222");

        } else if (loadedAds != null && loadedAds.size() > 0 && loadedAds.get(0) != null) {
            Log.v("inters_adx_show","333");

            AdEventKeys.logEvent(context, AdEventKeys.interAdxMatchEvent, where, "show");

            showingFallbackAd = loadedAds.get(0).getAd();
            showingFallbackAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    showingFallbackAd = null;
                    Log.v("inters_adx_show","444 close");
                    AdEventKeys.logEvent(context, AdEventKeys.interAdxMatchEvent, where, "close");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    Log.v("inters_adx_show","444 left");
                    AdEventKeys.logEvent(context, AdEventKeys.interAdxMatchEvent, where, "left");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.v("inters_adx_show","444 open");
                    AdEventKeys.logEvent(context, AdEventKeys.interAdxMatchEvent, where, "open");
                }
            });
            showingFallbackAd.show();
            loadedAds.get(0).setShown(true);
            loadedAds.remove(0);

            SharedPreferences.Editor editor = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).edit();
            editor.putLong("show_time", System.currentTimeMillis());
            editor.apply();
            Log.v("inters_adx_show","555");

        } else {
            Log.v("inters_adx_show","666");

            // With an order string of "a,b,c" there are 3 entries. Index 0 or 1 moves on to
            // index+1, while index 2 is the last entry, so nothing further is tried.
            if (index < AdConfig.getInterstitialOrder(context).split(",").length - 1) {
                Log.v("inters_adx_show","777");

                AdWaterfall.getInstance().loadInterstitial(context,index+1, where);
            }
        }
    }



    /**
     * Mirrors preloadAd for the eCPM pool, with its own unit id, cap and timestamp, and follows
     * the same throttle rule.
     */
    public void preloadEcpmAd(final Context context) {
        Log.v("inters_adx_loade","开始展示adx 插屏 ecpm ");
        String adUnitId = AdConfig.getAdxEcpmInterstitialUnitId(context);
        if(TextUtils.isEmpty(adUnitId)) {
            return;
        }

        long curr = System.currentTimeMillis();
        if (lastEcpmLoadTime != null && Math.abs(curr - lastEcpmLoadTime) <= 20 * 1000) {
            Log.v("facebook_native_loadm","60秒内不重复加载");
            return;
        }
        lastEcpmLoadTime = System.currentTimeMillis();
        Log.v("inters_adx_loade","111");
        // Expired entries are pruned first, so only ads still usable count toward the limit.
        ecpmLoadedAds = filterExpired(ecpmLoadedAds);
        if (ecpmLoadedAds.size() < Integer.valueOf(AdConfig.getAdxEcpmInterstitialCacheSize())) {
            Log.v("inters_adx_loade","开始缓存adx ecpm高的插屏广告,已缓存的大小： "+ecpmLoadedAds.size());
            ecpmLoadingAd = new InterstitialAd(context);
            final InterstitialAd ad = ecpmLoadingAd;
            ecpmLoadingAd.setAdUnitId(adUnitId);
            ecpmLoadingAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Checks the ad this listener was created for, so a later preload that
                    // replaces ecpmLoadingAd cannot redirect this result.
                    if (!ad.isLoaded()) {
                        return;
                    }
                    ecpmLoadedWrapper = new CachedInterstitial();
                    ecpmLoadedWrapper.setLoadTime(System.currentTimeMillis());
                    ecpmLoadedWrapper.setShown(false);
                    ecpmLoadedWrapper.setAd(ad);
                    ecpmLoadedAds.add(ecpmLoadedWrapper);
                    // After the add, the pool is pruned of expired and already-shown entries, so
                    // its size reflects usable ads only.
                    ecpmLoadedAds = filterExpired(ecpmLoadedAds);
                    ecpmLoadedAds = filterUnused(ecpmLoadedAds);
                    Log.v("inters_adx_loade","success   size:"+ecpmLoadedAds.size());
                    Log.v("load_ad_adx_inter_m","success");
                }
            });

            ecpmLoadingAd.loadAd(new AdRequest.Builder().build());
        }
    }





}
