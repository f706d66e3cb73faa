/*
 * Keeps two caches of preloaded banner ads, one for a high-ecpm ad unit and one for a high-ctr
 * unit, and puts one into a caller's layout. loadEcpmBanner and loadCtrBanner each start a
 * throttled request, and their onAdLoaded callbacks put the banner at the front of the matching
 * list. showBanner prunes shown and expired banners, shows an ecpm banner if one is ready and
 * otherwise a ctr banner. When both caches are empty it starts an ecpm load for a later call.
 * State lives on the lazily created single instance and in static timestamps.
 */
package com.inter.luckylib.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.inter.luckylib.support.AdConfig;
import com.inter.luckylib.support.AdStatusChecker;
import com.inter.luckylib.support.CachedBannerAd;

import java.util.ArrayList;
import java.util.List;

public class BannerAdManager {
    /**
     * Created lazily by getInstance without locking; callers are expected to use it from one
     * thread.
     */
    private static BannerAdManager instance = null;
    /**
     * Time of the last accepted load attempt per cache; loads closer together than 20000 ms are
     * skipped.
     */
    private static Long lastHighCtrLoadTime = 0L;
    private static Long lastHighEcpmLoadTime = 0L;
    /**
     * Set to the application context by showBanner; not read by the methods here.
     */
    private Context context;
    private AdView currentBanner;
    /**
     * Cached banners, newest first; pruning replaces these fields with new lists.
     */
    private List<CachedBannerAd> ctrBanners = new ArrayList<>();
    private List<CachedBannerAd> ecpmBanners = new ArrayList<>();

    public static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    /**
     * Keeps banners loaded within the last 30 minutes (1800000 ms) in a new list; a null or empty
     * list is returned as it is.
     */
    private List<CachedBannerAd> filterExpired(List<CachedBannerAd> listItems) {
        if (listItems == null || listItems.size() <= 0) {
            return listItems;
        }
        List<CachedBannerAd> ads = new ArrayList<>();
        for (CachedBannerAd ad : listItems) {
            if (Math.abs(System.currentTimeMillis() - ad.getLoadTime()) <= 1800000) {
                ads.add(ad);
            }
        }
        return ads;
    }

    /**
     * Returns a new list without banners already marked shown; null or empty input is returned
     * unchanged.
     */
    private List<CachedBannerAd> filterUnused(List<CachedBannerAd> listItems) {
        if (listItems == null || listItems.size() <= 0) {
            return listItems;
        }
        List<CachedBannerAd> ads = new ArrayList<>();
        for (CachedBannerAd ad : listItems) {
            if (!ad.isShown()) {
                ads.add(ad);
            }
        }
        return ads;
    }

    /**
     * Requests one ecpm banner when an id is configured, 20 seconds have passed since the last
     * accepted attempt, and the pruned cache is below its limit.
     */
    public void loadEcpmBanner(Context context) {
        String adKey = AdConfig.getAdxBannerEcpmId(context);
        if (TextUtils.isEmpty(adKey)) {
            return;
        }
        long loadTime = System.currentTimeMillis();
        // The timestamp is updated even when the cache turns out to be full, so the next attempt
        // must wait again.
        if (lastHighEcpmLoadTime == null || Math.abs(loadTime - lastHighEcpmLoadTime) > 20000) {
            lastHighEcpmLoadTime = System.currentTimeMillis();
            ecpmBanners = filterExpired(ecpmBanners);
            if (ecpmBanners.size() < Integer.valueOf(AdConfig.getAdxBannerEcpmCacheLimit())) {
                final AdView banner = new AdView(context);
                // Standard fixed-size AdMob banner.
                banner.setAdSize(AdSize.BANNER);
                banner.setAdUnitId(adKey);
                banner.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        CachedBannerAd cachedBannerAd = new CachedBannerAd();
                        cachedBannerAd.setAd(banner);
                        cachedBannerAd.setShown(false);
                        cachedBannerAd.setLoadTime(System.currentTimeMillis());
                        // Front insertion makes showBanner, which takes index 0, show the newest
                        // banner; the re-pruning that follows replaces the list.
                        ecpmBanners.add(0, cachedBannerAd);
                        ecpmBanners = filterExpired(ecpmBanners);
                        ecpmBanners = filterUnused(ecpmBanners);
                        Log.v("load_ad_adx_banner_m", "success");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.v("ad_inter_adx_e", "缓存adx ecpm高的插屏广告失败：" + errorCode);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
                banner.loadAd(new AdRequest.Builder().build());
            }
        } else {
            Log.v("facebook_native_loadm", "60秒内不重复加载");
        }
    }

    /**
     * Does nothing when offline or when layout is null. Otherwise prunes both caches, hides the
     * layout, and shows it again only if a banner is attached.
     */
    public void showBanner(Context context, RelativeLayout layout) {
        Log.v("xq_banner", "list_banner_ad.size(): " + ctrBanners.size());
        if (AdStatusChecker.isConnected(context) && layout != null) {
            ctrBanners = filterUnused(ctrBanners);
            ecpmBanners = filterUnused(ecpmBanners);
            ctrBanners = filterExpired(ctrBanners);
            ecpmBanners = filterExpired(ecpmBanners);
            this.context = context.getApplicationContext();
            // GONE until a banner is attached.
            layout.setVisibility(View.GONE);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            // Ecpm banners take priority; a ctr banner is used only when the ecpm cache is empty
            // after pruning.
            if (ecpmBanners != null && ecpmBanners.size() > 0) {
                layout.setVisibility(View.VISIBLE);
                Log.v("xq_banner", "banner_ad show");
                currentBanner = ecpmBanners.get(0).getAd();
                // The load listener is replaced, so a refresh of the shown banner does not cache
                // it again.
                currentBanner.setAdListener(new AdListener() {
                });
                ViewGroup parent = (ViewGroup) currentBanner.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                layout.removeAllViews();
                layout.addView(currentBanner);
                ecpmBanners.get(0).setShown(true);
                ecpmBanners.remove(0);
                // Stores the show time under "show_banner_ad_time" in the "banner_ad" preferences.
                SharedPreferences.Editor editor = context.getSharedPreferences("banner_ad", Context.MODE_PRIVATE).edit();
                editor.putLong("show_banner_ad_time", System.currentTimeMillis());
                editor.apply();

            } else if (ctrBanners == null || ctrBanners.size() <= 0) {
                loadEcpmBanner(context);
            } else {
                layout.setVisibility(View.VISIBLE);
                Log.v("xq_banner", "banner_ad show");
                // Detaching clears every child of the banner's previous parent, since a view can
                // be attached to only one parent.
                currentBanner = ctrBanners.get(0).getAd();
                ViewGroup parent = (ViewGroup) currentBanner.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                layout.removeAllViews();
                layout.addView(currentBanner);
                // As with ecpm banners, the load listener is replaced at show time.
                currentBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
                ctrBanners.get(0).setShown(true);
                ctrBanners.remove(0);
                SharedPreferences.Editor editor = context.getSharedPreferences("banner_ad", Context.MODE_PRIVATE).edit();
                editor.putLong("show_banner_ad_time", System.currentTimeMillis());
                editor.apply();
            }
        }
    }

    /**
     * Counterpart of loadEcpmBanner for the ctr cache, with its own id, cache limit and throttle
     * timestamp.
     */
    public void loadCtrBanner(Context context) {
        String adKey = AdConfig.getAdxBannerCtrId(context);
        if (TextUtils.isEmpty(adKey)) {
            return;
        }
        long loadTime = System.currentTimeMillis();
        // Example: calls 25000 ms apart both load, while a second call after 10000 ms is skipped.
        if (lastHighCtrLoadTime == null || Math.abs(loadTime - lastHighCtrLoadTime) > 20000) {
            lastHighCtrLoadTime = System.currentTimeMillis();
            ctrBanners = filterExpired(ctrBanners);
            // The limit is compared with the cache after expired banners are dropped, so expired
            // entries do not count toward it.
            if (ctrBanners.size() < Integer.valueOf(AdConfig.getAdxBannerCtrCacheLimit())) {
                final AdView banner = new AdView(context);
                banner.setAdSize(AdSize.BANNER);
                banner.setAdUnitId(adKey);
                banner.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        Log.v("xq_banner", "onAdLoaded");
                        CachedBannerAd cachedBannerAd = new CachedBannerAd();
                        cachedBannerAd.setAd(banner);
                        cachedBannerAd.setShown(false);
                        cachedBannerAd.setLoadTime(System.currentTimeMillis());
                        ctrBanners.add(0, cachedBannerAd);
                        ctrBanners = filterExpired(ctrBanners);
                        ctrBanners = filterUnused(ctrBanners);
                        Log.v("load_ad_adx_banner_e", "success");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.v("ad_banner_adx_m", "缓存adx 点击率高的插屏广告失败：" + errorCode);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }
                });
                banner.loadAd(new AdRequest.Builder().build());
            }
        } else {
            Log.v("facebook_native_loadm", "60秒内不重复加载");
        }
    }
}
