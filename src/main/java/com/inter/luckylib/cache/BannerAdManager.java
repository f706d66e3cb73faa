package com.inter.luckylib.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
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

/**
 * Singleton that caches adx banners in two tiers, ecpm and ctr. The ecpm tier is shown first. No
 * synchronization, so it is meant for main-thread use.
 */
public class BannerAdManager {
    private static BannerAdManager instance = null;
    /**
     * Static throttle timestamps, one per tier. Starting at 0 means the first load always passes
     * the check.
     */
    private static Long lastHighCtrLoadTime = Long.valueOf(0);
    private static Long lastHighEcpmLoadTime = Long.valueOf(0);
    private Context context;
    private AdView currentBanner;
    private List<CachedBannerAd> ctrBanners = new ArrayList<>();
    private List<CachedBannerAd> ecpmBanners = new ArrayList<>();

    public static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    /**
     * Keeps banners loaded within the last 30 minutes (1 800 000 ms), in either direction of the
     * clock. Null or empty input is returned unchanged.
     */
    private List<CachedBannerAd> filterExpired(List<CachedBannerAd> listItems) {
        if (listItems == null || listItems.size() <= 0) {
            return listItems;
        }
        List<CachedBannerAd> ads = new ArrayList<>();
        for (CachedBannerAd ad : listItems) {
            if (Math.abs(System.currentTimeMillis() - ad.getLoadTime().longValue()) <= 1800000) {
                ads.add(ad);
            }
        }
        return ads;
    }

    /**
     * Drops banners marked shown. Returns a new list unless the input is null or empty.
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
     * Each successful load inserts its own final AdView, so overlapping loads each cache the
     * correct view.
     */
    public void loadEcpmBanner(Context context) {
        String adKey = AdConfig.getAdxBannerEcpmId(context);
        if (TextUtils.isEmpty(adKey)) {
            return;
        }
        long loadTime = System.currentTimeMillis();
        // The throttle stamp is set before the cache-limit check, so a full cache still restarts
        // the 20 s window. The log below says 60 s, but the check uses 20 000 ms.
        if (lastHighEcpmLoadTime == null || Math.abs(loadTime - lastHighEcpmLoadTime.longValue()) > 20000) {
            lastHighEcpmLoadTime = Long.valueOf(System.currentTimeMillis());
            this.ecpmBanners = filterExpired(this.ecpmBanners);
            // The config value is parsed with Integer.valueOf, so a non-numeric limit throws
            // NumberFormatException.
            if (this.ecpmBanners.size() < Integer.valueOf(AdConfig.getAdxBannerEcpmCacheLimit()).intValue()) {
                final AdView banner = new AdView(context);
                banner.setAdSize(AdSize.BANNER);
                banner.setAdUnitId(adKey);
                banner.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        CachedBannerAd cachedBannerAd = new CachedBannerAd();
                        cachedBannerAd.setAd(banner);
                        cachedBannerAd.setShown(false);
                        cachedBannerAd.setLoadTime(Long.valueOf(System.currentTimeMillis()));
                        // The newest banner goes to the front, then expired and shown entries are
                        // pruned. Both filters reassign the field.
                        BannerAdManager.this.ecpmBanners.add(0, cachedBannerAd);
                        BannerAdManager.this.ecpmBanners = BannerAdManager.this.filterExpired(BannerAdManager.this.ecpmBanners);
                        BannerAdManager.this.ecpmBanners = BannerAdManager.this.filterUnused(BannerAdManager.this.ecpmBanners);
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
     * Fills the layout with the newest cached banner, preferring the ecpm tier. Offline or with a
     * null layout, it does nothing.
     */
    public void showBanner(Context context, RelativeLayout layout) {
        Log.v("xq_banner", "list_banner_ad.size(): " + this.ctrBanners.size());
        if (AdStatusChecker.isConnected(context) && layout != null) {
            this.ctrBanners = filterUnused(this.ctrBanners);
            this.ecpmBanners = filterUnused(this.ecpmBanners);
            this.ctrBanners = filterExpired(this.ctrBanners);
            this.ecpmBanners = filterExpired(this.ecpmBanners);
            this.context = context.getApplicationContext();
            // GONE (8) until a banner is attached. Gravity 1 is Gravity.CENTER_HORIZONTAL.
            layout.setVisibility(8);
            layout.setGravity(1);
            if (this.ecpmBanners != null && this.ecpmBanners.size() > 0) {
                layout.setVisibility(0);
                Log.v("xq_banner", "banner_ad show");
                this.currentBanner = this.ecpmBanners.get(0).getAd();
                // The load listener is replaced, so a refresh of the shown banner does not cache
                // it again.
                this.currentBanner.setAdListener(new AdListener() {
                });
                // The banner is detached from any earlier parent before addView, which would
                // otherwise throw. removeAllViews also clears that parent's other children.
                ViewGroup parent = (ViewGroup) this.currentBanner.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                layout.removeAllViews();
                layout.addView(this.currentBanner);
                // Marking the banner shown and removing it ensures a cached banner is displayed
                // only once.
                this.ecpmBanners.get(0).setShown(true);
                this.ecpmBanners.remove(0);
                SharedPreferences.Editor editor = context.getSharedPreferences("banner_ad", 0).edit();
                editor.putLong("show_banner_ad_time", System.currentTimeMillis());
                editor.apply();

            } else if (this.ctrBanners == null || this.ctrBanners.size() <= 0) {
                // When both tiers are empty, only an ecpm reload is triggered. It is still subject
                // to the 20 s throttle, and the layout stays hidden.
                loadEcpmBanner(context);
            } else {
                layout.setVisibility(0);
                Log.v("xq_banner", "banner_ad show");
                this.currentBanner = this.ctrBanners.get(0).getAd();
                ViewGroup parent = (ViewGroup) this.currentBanner.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                layout.removeAllViews();
                layout.addView(this.currentBanner);
                // As with ecpm banners, the load listener is replaced at show time.
                this.currentBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
                this.ctrBanners.get(0).setShown(true);
                this.ctrBanners.remove(0);
                SharedPreferences.Editor editor = context.getSharedPreferences("banner_ad", 0).edit();
                editor.putLong("show_banner_ad_time", System.currentTimeMillis());
                editor.apply();
            }
        }
    }

    /**
     * Loads into the ctr tier, with its own 20 s throttle and cache limit, independent of the ecpm
     * tier.
     */
    public void loadCtrBanner(Context context) {
        String adKey = AdConfig.getAdxBannerCtrId(context);
        if (TextUtils.isEmpty(adKey)) {
            return;
        }
        long loadTime = System.currentTimeMillis();
        // The stamp is refreshed even when the cache-limit check then refuses the load.
        if (lastHighCtrLoadTime == null || Math.abs(loadTime - lastHighCtrLoadTime.longValue()) > 20000) {
            lastHighCtrLoadTime = Long.valueOf(System.currentTimeMillis());
            this.ctrBanners = filterExpired(this.ctrBanners);
            if (this.ctrBanners.size() < Integer.valueOf(AdConfig.getAdxBannerCtrCacheLimit()).intValue()) {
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
                        cachedBannerAd.setLoadTime(Long.valueOf(System.currentTimeMillis()));
                        // The newest banner goes to the front, and the list is pruned of expired
                        // and shown entries.
                        BannerAdManager.this.ctrBanners.add(0, cachedBannerAd);
                        BannerAdManager.this.ctrBanners = BannerAdManager.this.filterExpired(BannerAdManager.this.ctrBanners);
                        BannerAdManager.this.ctrBanners = BannerAdManager.this.filterUnused(BannerAdManager.this.ctrBanners);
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
