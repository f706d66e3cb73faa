/*
 * Keeps two caches of preloaded native express ads from one ad network, an ecpm cache and a normal
 * cache, and puts a cached ad into a caller's layout on request. loadEcpmAd and loadNormalAd build
 * an ad view sized to the screen and start a request; their onAdLoaded callbacks put the finished
 * view at the front of the matching list. showNativeAd prunes both lists, prefers the ecpm cache,
 * and attaches the first ad it finds. If nothing is available, or the network switch is "0", it
 * hands the slot to the next entry of AdWaterfall. countAvailable reports how many ads are ready.
 * All state lives on the single instance and in static load timestamps.
 */
package com.inter.luckylib.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.inter.luckylib.R;
import com.inter.luckylib.support.AdConfig;
import com.inter.luckylib.support.AdStatusChecker;
import com.inter.luckylib.support.CachedNativeAd;
import com.inter.luckylib.withadsbasic.AdEventKeys;
import com.inter.luckylib.withadsbasic.AdWaterfall;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理adx的原生广告缓存
 */
public class AdxNativeAdManager {
    /**
     * Created lazily by getInstance with no locking, so callers are expected to use it from one
     * thread, such as the main thread where the ad callbacks run.
     */
    private static AdxNativeAdManager instance = null;
    /**
     * Normal and ecpm caches, newest ad first; the methods that prune them assign whole new lists
     * to these fields, so a caller holding an earlier list reference may see stale data.
     */
    public List<CachedNativeAd> normalAds = new ArrayList<>();
    public List<CachedNativeAd> ecpmAds = new ArrayList<>();
    /**
     * Time of the last accepted load attempt per cache; static, so the 20 second throttle survives
     * across calls and applies per process.
     */
    private static Long lastEcpmLoadTime = 0L;
    private static Long lastNormalLoadTime = 0L;
    /**
     * Only the most recent load view is held here. Each onAdLoaded callback caches the view its
     * own load created.
     */
    NativeExpressAdView ecpmAdView;
    /**
     * The view last taken from each cache and shown; kept only as a reference, it is not reused
     * when loading.
     */
    private NativeExpressAdView ecpmShownAd;
    private VideoController ecpmVideoController;
    NativeExpressAdView normalAdView;
    private NativeExpressAdView normalShownAd;
    private VideoController normalVideoController;

    /**
     * Not synchronized: two threads racing on the first call could each create an instance, and
     * each would have its own caches.
     */
    public static AdxNativeAdManager getInstance() {
        if (instance == null) {
            instance = new AdxNativeAdManager();
        }
        return instance;
    }

    /**
     * Returns a new list holding only ads loaded within the last 30 minutes (1800000 ms); a null
     * or empty input is returned as the same object, not copied.
     */
    private List<CachedNativeAd> filterExpired(List<CachedNativeAd> listItems) {
        if (listItems == null || listItems.size() <= 0) {
            return listItems;
        }
        List<CachedNativeAd> ads = new ArrayList<>();
        for (CachedNativeAd ad : listItems) {
            // Math.abs keeps an ad whose load time is up to 30 minutes in the future too, for
            // example after the device clock was moved back.
            if (Math.abs(System.currentTimeMillis() - ad.getLoadTime()) <= 1800000) {
                ads.add(ad);
            }
        }
        return ads;
    }

    /**
     * Returns a new list without ads already marked shown; null or empty input comes back
     * unchanged.
     */
    private List<CachedNativeAd> filterUnused(List<CachedNativeAd> listItems) {
        if (listItems == null || listItems.size() <= 0) {
            return listItems;
        }
        List<CachedNativeAd> ads = new ArrayList<>();
        for (CachedNativeAd ad : listItems) {
            if (!ad.isShown()) {
                ads.add(ad);
            }
        }
        return ads;
    }

    /**
     * Starts at most one ecpm request per call, and only when an ad unit id is configured, no
     * attempt was accepted in the last 20 seconds and the pruned cache is below its limit.
     */
    public void loadEcpmAd(Context context) {
        Log.v("adx_native_loade", "开始缓存adx原生 ecpm");
        String adKey = AdConfig.getAdxNativeEcpmId(context);
        if (TextUtils.isEmpty(adKey)) {
            Log.v("adx_native_loade", "key");
            return;
        }
        long loadTime = System.currentTimeMillis();
        // Example: a call 15000 ms after the previous accepted one is rejected, and one 25000 ms
        // after it goes ahead.
        if (lastEcpmLoadTime == null || Math.abs(loadTime - lastEcpmLoadTime) > 20000) {
            // The timestamp is set before the cache limit check, so a call that finds the cache
            // full still starts a new 20 second window.
            lastEcpmLoadTime = System.currentTimeMillis();
            ecpmAds = filterExpired(ecpmAds);
            Log.v("adx_native_loade", "111");
            if (ecpmAds.size() < Integer.valueOf(AdConfig.getAdxNativeEcpmCacheLimit())) {
                Log.v("adx_native_loade", "222");
                // Each load creates a fresh view; the final local lets this load's callback cache
                // its own view even if a later call replaces ecpmAdView.
                ecpmAdView = new NativeExpressAdView(context);
                final NativeExpressAdView adView = ecpmAdView;
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                // Width in dp minus 20, clamped to 280–1200. Example: a converted width of 360
                // gives 340, and height 340*159/320 - 20 = 168 - 20 = 148, which is raised to the
                // floor of 250.
                int adViewWidth = AdStatusChecker.pxToDp(context, metrics.widthPixels, 0) - 20;
                if (adViewWidth < 280) {
                    adViewWidth = 280;
                } else if (adViewWidth > 1200) {
                    adViewWidth = 1200;
                }
                // Integer division truncates before the 20 is taken off; the height only rises
                // above 250 once the width reaches 544.
                int adViewHeight = adViewWidth * 159 / 320 - 20;
                if (adViewHeight < 250) {
                    adViewHeight = 250;
                } else if (adViewHeight > 1200) {
                    adViewHeight = 1200;
                }
                AdRequest adRequest = new AdRequest.Builder().build();
                ecpmAdView.setAdUnitId(adKey);
                ecpmAdView.setAdSize(new AdSize(adViewWidth, adViewHeight));
                // Video ads start muted.
                ecpmAdView.setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build());
                ecpmVideoController = ecpmAdView.getVideoController();
                ecpmVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
                Log.v("adx_native_loade", "333");
                // This listener is the one that fills the cache; showNativeAd replaces it, so a
                // shown view that later loads again is not put back into the cache.
                ecpmAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.v("adx_native_loade", "error" + errorCode);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        CachedNativeAd cachedNativeAd = new CachedNativeAd();
                        cachedNativeAd.setAd(adView);
                        cachedNativeAd.setShown(false);
                        cachedNativeAd.setLoadTime(System.currentTimeMillis());
                        // Inserted at index 0, so showNativeAd, which always takes index 0, shows
                        // the newest ad first.
                        ecpmAds.add(0, cachedNativeAd);
                        // Re-pruning here drops entries that expired or were shown while this
                        // request was in flight; the field now points to a new list.
                        ecpmAds = filterExpired(ecpmAds);
                        ecpmAds = filterUnused(ecpmAds);
                        Log.v("adx_native_loade", "success" + ecpmAds.size());
                        Log.v("load_ad_adx_native_m", "success");
                    }
                });
                ecpmAdView.loadAd(adRequest);
            }
        } else {
            Log.v("facebook_native_loadm", "60秒内不重复加载");
        }
    }

    /**
     * Fills layout_ad with one cached ad, ecpm first and normal second. index is this network's
     * position in the comma-separated native order; when nothing can be shown, the slot passes to
     * index + 1 unless this is the last position.
     */
    public void showNativeAd(final Context context, RelativeLayout layout_ad, int index, final String ad_placement) {
        Log.v("adx_native_show", "开始展示aadx的原生");
        if (layout_ad == null) {
            return;
        }
        // When offline the method does nothing more: the layout keeps its visibility and the
        // waterfall is not advanced.
        if (!AdStatusChecker.isConnected(context)) {
            Log.v("adx_native_show", "net");
        } else if ("0".equals(AdConfig.getAdxSwitch(context))) {
            // Example: an order of "a,b,c" has length 3, so calls with index 0 or 1 pass on, and a
            // call with index 2 ends the chain.
            if (index < AdConfig.getNativeOrder(context).split(",").length - 1) {
                Log.v("adx_native_show", "顺序");
                AdWaterfall.getInstance().loadNative(context, layout_ad, index + 1, ad_placement);
            }
        } else {
            // Both caches are pruned first, so index 0 of either list is a fresh, unshown ad.
            normalAds = filterUnused(normalAds);
            normalAds = filterExpired(normalAds);
            ecpmAds = filterUnused(ecpmAds);
            ecpmAds = filterExpired(ecpmAds);
            // The container stays hidden unless an ad is actually attached.
            layout_ad.setVisibility(View.GONE);
            // Inflated without attaching (false); it is added to layout_ad only after an ad view
            // has been put inside it.
            FrameLayout ad_layout = (FrameLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adx_native_view, layout_ad, false);
            Log.v("adx_native_show", "go" + ecpmAds.size() + ":::" + normalAds.size());
            if (ecpmAds != null && ecpmAds.size() > 0 && ecpmAds.get(0) != null) {
                Log.v("adx_native_show", "111");
                AdEventKeys.logEvent(context, AdEventKeys.nativeAdxEcpmEvent, ad_placement, "show");
                layout_ad.setVisibility(View.VISIBLE);
                ad_layout.removeAllViews();
                // The show-time listener only logs close, left and open events for this placement.
                ecpmShownAd = ecpmAds.get(0).getAd();
                ecpmShownAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdEventKeys.logEvent(context, AdEventKeys.nativeAdxEcpmEvent, ad_placement, "close");
                        Log.v("adx_native_show", "close");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        AdEventKeys.logEvent(context, AdEventKeys.nativeAdxEcpmEvent, ad_placement, "left");
                        Log.v("adx_native_show", "left");
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        AdEventKeys.logEvent(context, AdEventKeys.nativeAdxEcpmEvent, ad_placement, "open");
                        Log.v("adx_native_show", "open");
                    }
                });
                // An ad view can have only one parent; removeAllViews clears every child of the
                // previous container, not just this ad.
                ViewGroup parent = (ViewGroup) ecpmShownAd.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                ad_layout.addView(ecpmShownAd);
                layout_ad.removeAllViews();
                layout_ad.addView(ad_layout);
                // Marked shown and then removed, so the same view cannot be handed out twice even
                // if another list still holds the entry.
                ecpmAds.get(0).setShown(true);
                ecpmAds.remove(0);
                // Records the time of the last native ad shown in the "native_ad" preferences;
                // apply writes it asynchronously.
                SharedPreferences.Editor editor = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE).edit();
                editor.putLong("show_native_ad_time", System.currentTimeMillis());
                editor.apply();
                Log.v("adx_native_show", "222");
            } else if (normalAds == null || normalAds.size() <= 0 || normalAds.get(0) == null) {
                Log.v("adx_native_show", "555");
                if (index < AdConfig.getNativeOrder(context).split(",").length - 1) {
                    Log.v("adx_native_show", "666");
                    AdWaterfall.getInstance().loadNative(context, layout_ad, index + 1, ad_placement);
                }
            } else {
                Log.v("adx_native_show", "333");
                layout_ad.setVisibility(View.VISIBLE);
                AdEventKeys.logEvent(context, AdEventKeys.nativeAdxMatchEvent, ad_placement, "show");
                ad_layout.removeAllViews();
                // Same steps as the ecpm branch, with events logged under the normal-cache event
                // key.
                normalShownAd = normalAds.get(0).getAd();
                normalShownAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        AdEventKeys.logEvent(context, AdEventKeys.nativeAdxMatchEvent, ad_placement, "close");
                        Log.v("adx_native_show", "333 close");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        AdEventKeys.logEvent(context, AdEventKeys.nativeAdxMatchEvent, ad_placement, "left");
                        Log.v("adx_native_show", "333 left");
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        AdEventKeys.logEvent(context, AdEventKeys.nativeAdxMatchEvent, ad_placement, "open");
                        Log.v("adx_native_show", "333 open");
                    }
                });
                ViewGroup parent = (ViewGroup) normalShownAd.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                ad_layout.addView(normalShownAd);
                layout_ad.removeAllViews();
                layout_ad.addView(ad_layout);
                normalAds.get(0).setShown(true);
                normalAds.remove(0);
                SharedPreferences.Editor editor = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE).edit();
                editor.putLong("show_native_ad_time", System.currentTimeMillis());
                editor.apply();
                Log.v("adx_native_show", "444");
            }
        }
    }

    /**
     * Prunes both caches as a side effect, replacing the list fields, and returns the total of
     * ready ads; 0 means showNativeAd would pass the slot on.
     */
    public int countAvailable() {
        normalAds = filterUnused(normalAds);
        normalAds = filterExpired(normalAds);
        ecpmAds = filterUnused(ecpmAds);
        ecpmAds = filterExpired(ecpmAds);
        return normalAds.size() + ecpmAds.size();
    }

    /**
     * Counterpart of loadEcpmAd for the normal cache, with its own ad unit id, cache limit and
     * throttle timestamp, so the two caches load independently.
     */
    public void loadNormalAd(Context context) {
        Log.v("adx_native_loadm", "开始展示adx 原生的平常");
        String adKey = AdConfig.getAdxNativeNormalId(context);
        if (TextUtils.isEmpty(adKey)) {
            Log.v("adx_native_loadm", "key");
            return;
        }
        long loadTime = System.currentTimeMillis();
        // Uses the same 20 second window as the ecpm load, counted from lastNormalLoadTime.
        if (lastNormalLoadTime == null || Math.abs(loadTime - lastNormalLoadTime) > 20000) {
            lastNormalLoadTime = System.currentTimeMillis();
            normalAds = filterExpired(normalAds);
            Log.v("adx_native_loadm", "111111");
            if (normalAds.size() < Integer.valueOf(AdConfig.getAdxNativeNormalCacheLimit())) {
                Log.v("adx_native_loadm", "222222");
                normalAdView = new NativeExpressAdView(context);
                final NativeExpressAdView adView = normalAdView;
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                int adViewWidth = AdStatusChecker.pxToDp(context, metrics.widthPixels, 0) - 20;
                if (adViewWidth < 280) {
                    adViewWidth = 280;
                } else if (adViewWidth > 1200) {
                    adViewWidth = 1200;
                }
                int adViewHeight = adViewWidth * 159 / 320 - 20;
                if (adViewHeight < 250) {
                    adViewHeight = 250;
                } else if (adViewHeight > 1200) {
                    adViewHeight = 1200;
                }
                AdRequest adRequest = new AdRequest.Builder().build();
                normalAdView.setAdUnitId(adKey);
                normalAdView.setAdSize(new AdSize(adViewWidth, adViewHeight));
                normalAdView.setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build());
                normalVideoController = normalAdView.getVideoController();
                normalVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
                Log.v("adx_native_loadm", "333333");
                normalAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.v("adx_native_loadm", "error" + errorCode);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        CachedNativeAd cachedNativeAd = new CachedNativeAd();
                        cachedNativeAd.setAd(adView);
                        cachedNativeAd.setShown(false);
                        cachedNativeAd.setLoadTime(System.currentTimeMillis());
                        normalAds.add(0, cachedNativeAd);
                        normalAds = filterExpired(normalAds);
                        normalAds = filterUnused(normalAds);
                        Log.v("adx_native_loadm", "success" + normalAds.size());
                        Log.v("load_ad_adx_native_e", "success");
                    }
                });
                normalAdView.loadAd(adRequest);
            }
        } else {
            Log.v("facebook_native_loadm", "60秒内不重复加载");
        }
    }
}
