/*
 * Keeps two in-memory caches of preloaded AdMob NativeExpressAdView ads, an "ecpm" list and a
 * "normal" list, and places one of them into a caller's RelativeLayout on demand. loadEcpmAd and
 * loadNormalAd each build a sized view and request an ad. On success they push it to the front of
 * their list. showNativeAd prunes both lists and shows the front normal ad first, or else the
 * front ecpm ad. If neither exists, it starts both loads and hands the slot to the next source in
 * the configured native order through AdWaterfall. Entries older than 30 minutes or already shown
 * are dropped whenever the lists are pruned, and each load type is throttled to once per 20
 * seconds.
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
 * Used as a process-wide singleton through getInstance. The lists and view fields are shared by
 * every caller, and the lists are replaced with new lists rather than edited in place whenever
 * they are filtered.
 */
public class AdmobNativeAdManager {

    /**
     * Created lazily on the first getInstance call.
     */
    private static AdmobNativeAdManager instance = null;
    /**
     * Both lists are ordered newest first: onAdLoaded inserts at index 0 and showNativeAd takes
     * index 0. Filtering assigns a new list to these fields, so a reference taken earlier from
     * outside keeps pointing at the old list.
     */
    public List<CachedNativeAd> ecpmAds = new ArrayList<>();
    public List<CachedNativeAd> normalAds = new ArrayList<>();
    /**
     * Start time of the last normal load attempt, in epoch milliseconds; the initial 0 lets the
     * first call through. Because it is static, the 20-second throttle applies across the whole
     * process.
     */
    private static Long lastNormalLoadTime = 0L;
    private static Long lastEcpmLoadTime = 0L;

    /**
     * The view of the most recent request of each kind. Each new load replaces it, while the
     * listener keeps its own reference to the view it was built for.
     */
    NativeExpressAdView normalAdView, ecpmAdView;
    private VideoController normalVideoController, ecpmVideoController;

    /**
     * The last view taken from each list and attached to a parent in showNativeAd.
     */
    private NativeExpressAdView shownNormalAdView, shownEcpmAdView;


    public static AdmobNativeAdManager getInstance() {
        if (instance == null)
            instance = new AdmobNativeAdManager();
        return instance;
    }

    // 过期
    private List<CachedNativeAd> filterExpired(List<CachedNativeAd> list) {
        if (list != null && list.size() > 0) {
            List<CachedNativeAd> result = new ArrayList<>();
            for (CachedNativeAd data : list) {
                if (Math.abs(System.currentTimeMillis() - data.getLoadTime()) <= 1800000) // 30分钟内有效 30L * 60L * 1000L
                    result.add(data);
            }
            return result;
        }
        return list;
    }

    // 已展示
    private List<CachedNativeAd> filterUnused(List<CachedNativeAd> list) {
        if (list != null && list.size() > 0) {
            List<CachedNativeAd> result = new ArrayList<>();
            for (CachedNativeAd data : list) {
                if (!data.isShown())
                    result.add(data);
            }
            return result;
        }
        return list;
    }

    /**
     * Requests one ecpm ad when the cache is below its configured limit. The result arrives later
     * in onAdLoaded, so nothing has been added to the cache when this method returns.
     */
    public void loadEcpmAd(final Context context) {
        Log.v("admob_native_loadm", "开始缓存admob的native ecpm");
        String nativeEcpmAdId = AdConfig.getNativeEcpmAdId(context);
        // An empty or missing ad unit id disables ecpm loading entirely.
        if (TextUtils.isEmpty(nativeEcpmAdId)) {
            Log.v("admob_native_loadm", "key");
            return;
        }
// 防止初始化时重复load
        Long now = System.currentTimeMillis();
        // The time is recorded before the cache-size check and before any response arrives. So a
        // call that finds the cache full, or a request that fails, still blocks further ecpm loads
        // for 20 seconds.
        if (lastEcpmLoadTime != null && Math.abs(now - lastEcpmLoadTime) <= 20 * 1000) { // 20秒内不重复加载
            Log.v("facebook_native_loadm", "60秒内不重复加载");
            return;
        }
        lastEcpmLoadTime = System.currentTimeMillis();
        // Expired entries are removed first so that stale ads do not count toward the limit; shown
        // entries are not filtered here.
        ecpmAds = filterExpired(ecpmAds);

        // 缓存数量低于配置上限时请求新的
        if (ecpmAds.size() < Integer.valueOf(AdConfig.getEcpmCacheLimit())) {
            Log.v("admob_native_loadm", "111");
            ecpmAdView = new NativeExpressAdView(context);
            // Captured as final so the callbacks below cache this request's view even if a later
            // call replaces ecpmAdView.
            final NativeExpressAdView adView = ecpmAdView;
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // Width is the screen width in dp minus 10, clamped to 280..1200. Height is width *
            // 159 / 320 - 20 with integer division, clamped to 250..1200. For example, if pxToDp
            // gives 360, width is 350 and height is 55650 / 320 - 20 = 153, which is raised to
            // 250. Any width up to 545 ends at exactly 250.
            int screenWidth = AdStatusChecker.pxToDp(context, outMetrics.widthPixels, 0) - 10;
            if (screenWidth < 280) {
                screenWidth = 280;
            } else if (screenWidth > 1200) {
                screenWidth = 1200;
            }
            int screenHeight = screenWidth * 159 / 320 - 20;
            if (screenHeight < 250) {
                screenHeight = 250;
            } else if (screenHeight > 1200) {
                screenHeight = 1200;
            }
            AdSize adSize = new AdSize(screenWidth, screenHeight);
            AdRequest adRequest = new AdRequest.Builder().build();
            ecpmAdView.setAdUnitId(nativeEcpmAdId);
            ecpmAdView.setAdSize(adSize);
            // Video creatives start muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            ecpmAdView.setVideoOptions(videoOptions);
            ecpmVideoController = ecpmAdView.getVideoController();
            ecpmVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
            ecpmAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // A failed request adds nothing and is not retried here; the next attempt
                    // comes from a later loadEcpmAd call after the 20-second window.
                    super.onAdFailedToLoad(i);
                    Log.v("admob_native_loadm", "error:  " + i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    CachedNativeAd cachedNativeAd = new CachedNativeAd();
                    cachedNativeAd.setAd(adView);
                    cachedNativeAd.setShown(false);
                    cachedNativeAd.setLoadTime(System.currentTimeMillis());
                    // Inserting at index 0 keeps the newest ad first, which is the one
                    // showNativeAd takes. The two filters then drop entries that expired, or were
                    // marked shown, while this request was pending.
                    ecpmAds.add(0, cachedNativeAd);
                    ecpmAds = filterExpired(ecpmAds);
                    ecpmAds = filterUnused(ecpmAds);
                    Log.v("admob_native_loadm", "adx原生缓存成功" + ecpmAds.size());
                    Log.v("load_ad_admob_native_m", "success");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.v("admob_native_loadm", "click");
                }
            });
            ecpmAdView.loadAd(adRequest);
        }
    }

    /**
     * position is this source's index in the comma-separated native order. placement is passed
     * through to event logging and to AdWaterfall.
     */
    public void showNativeAd(final Context context, RelativeLayout parent, int position, final String placement) {
        Log.v("admob_native_show", "开始展示admobnative的原生");
        if (parent == null) {
            return;
        }
        // Without a connection the method returns without trying the next source either.
        if (!AdStatusChecker.isConnected(context)) { // 没网络不展示
            Log.v("admob_native_show", "net");
            return;
        }
        if ("0".equals(AdConfig.getAdxSwitch(context))) { // adx关闭就走瀑布流到下一个
            // 判断有没有下一个广告源
            String nativeAdSources = AdConfig.getNativeOrder(context);
            // Moves on only while a later source exists. With an order of three entries, positions
            // 0 and 1 hand over to position + 1, and position 2 stops.
            if (position < nativeAdSources.split(",").length - 1) {
                Log.v("admob_native_show", "url");
                AdWaterfall.getInstance().loadNative(context, parent, position + 1, placement);
            }
            return;
        }
        // Both lists lose shown and expired entries before the choice below, so index 0 of each is
        // the newest usable ad.
        ecpmAds = filterUnused(ecpmAds);
        normalAds = filterExpired(normalAds);
        normalAds = filterUnused(normalAds);
        ecpmAds = filterExpired(ecpmAds);

        // The parent stays hidden unless one of the two cache branches below finds an ad.
        parent.setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View adView = inflater.inflate(R.layout.adx_native_view, parent, false);
        final FrameLayout container = (FrameLayout) adView;

        Log.v("admob_native_show", normalAds.size() + ":::" + ecpmAds.size());

        // 去缓存里拿，
        if (normalAds != null && normalAds.size() > 0 && normalAds.get(0) != null) {
            Log.v("admob_native_show", "111");
            parent.setVisibility(View.VISIBLE);
            AdEventKeys.logEvent(context, AdEventKeys.nativeAdmobMatchEvent, placement, "show");
            container.removeAllViews();
            shownNormalAdView = normalAds.get(0).getAd();
            ViewGroup oldParent = (ViewGroup) shownNormalAdView.getParent(); // 若当前view已经被原来容器container加载过，addView之前需要先removeAllViews方法，否则会报错。
            if (oldParent != null) {
                // removeAllViews clears every child of the previous parent, not only this ad view.
                oldParent.removeAllViews();
            }
            container.addView(shownNormalAdView);
            // This replaces the listener set in loadNormalAd. From here on the view only logs
            // close, left-application and open events for this placement, and no longer adds
            // itself to the cache on a later load.
            shownNormalAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdEventKeys.logEvent(context, AdEventKeys.nativeAdmobMatchEvent, placement, "close");
                    Log.v("admob_native_show", "close");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    AdEventKeys.logEvent(context, AdEventKeys.nativeAdmobMatchEvent, placement, "left");
                    Log.v("admob_native_show", "left");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AdEventKeys.logEvent(context, AdEventKeys.nativeAdmobMatchEvent, placement, "open");
                    Log.v("admob_native_show", "open");
                }
            });
            parent.removeAllViews();
            parent.addView(container);
            // The entry is flagged shown and removed from the cache, so it is handed out only once
            // through this manager.
            normalAds.get(0).setShown(true);
            normalAds.remove(0);
            // Records the show time under "show_native_ad_time" in the "native_ad" preferences;
            // apply writes asynchronously.
            SharedPreferences prefs = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("show_native_ad_time", System.currentTimeMillis());
            editor.apply();
            Log.v("admob_native_show", "222");
        } else if (ecpmAds != null && ecpmAds.size() > 0 && ecpmAds.get(0) != null) {
            Log.v("admob_native_show", "333");
            parent.setVisibility(View.VISIBLE);
            AdEventKeys.logEvent(context, AdEventKeys.nativeAdmobEcpmEvent, placement, "show");
            container.removeAllViews();
            shownEcpmAdView = ecpmAds.get(0).getAd();
            ViewGroup oldParent = (ViewGroup) shownEcpmAdView.getParent(); // 若当前view已经被原来容器container加载过，addView之前需要先removeAllViews方法，否则会报错。
            if (oldParent != null) {
                oldParent.removeAllViews();
            }
            container.addView(shownEcpmAdView);
            shownEcpmAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdEventKeys.logEvent(context, AdEventKeys.nativeAdmobEcpmEvent, placement, "close");
                    Log.v("admob_native_show", "close");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    AdEventKeys.logEvent(context, AdEventKeys.nativeAdmobEcpmEvent, placement, "left");
                    Log.v("admob_native_show", "left");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AdEventKeys.logEvent(context, AdEventKeys.nativeAdmobEcpmEvent, placement, "open");
                    Log.v("admob_native_show", "open");
                }
            });
            parent.removeAllViews();
            parent.addView(container);
            ecpmAds.get(0).setShown(true);
            ecpmAds.remove(0);
            SharedPreferences prefs = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("show_native_ad_time", System.currentTimeMillis());
            editor.apply();
            Log.v("admob_native_show", "444");
        } else {
            // 请求普通和ecpm,并启用下一个
            loadNormalAd(context);
            loadEcpmAd(context);
            Log.v("admob_native_show", "555");
            String nativeAdSources = AdConfig.getNativeOrder(context);
            if (position < nativeAdSources.split(",").length - 1) {
                AdWaterfall.getInstance().loadNative(context, parent, position + 1, placement);
                Log.v("admob_native_show", "666");
            }
        }
    }

    /**
     * Prunes both lists as a side effect, then returns how many unshown ads younger than 30
     * minutes remain.
     */
    public int getCachedCount() {
        ecpmAds = filterUnused(ecpmAds);
        normalAds = filterExpired(normalAds);
        normalAds = filterUnused(normalAds);
        ecpmAds = filterExpired(ecpmAds);
        return ecpmAds.size() + normalAds.size();
    }

    /**
     * Works like loadEcpmAd, but with the normal ad unit id, the normal cache limit and its own
     * throttle timestamp.
     */
    public void loadNormalAd(final Context context) {
        Log.v("admob_native_loadm", "开始缓存admob的native 平常");
        String nativeNormalAdId = AdConfig.getNativeNormalAdId(context);
        if (TextUtils.isEmpty(nativeNormalAdId)) {
            Log.v("admob_native_loadm", "key");
            return;
        }
// 防止初始化时重复load
        Long now = System.currentTimeMillis();
        if (lastNormalLoadTime != null && Math.abs(now - lastNormalLoadTime) <= 20 * 1000) { // 20秒内不重复加载
            Log.v("facebook_native_loadm", "60秒内不重复加载");
            return;
        }
        lastNormalLoadTime = System.currentTimeMillis();
        normalAds = filterExpired(normalAds);

        // 缓存数量低于配置上限时请求新的
        if (normalAds.size() < Integer.valueOf(AdConfig.getNormalCacheLimit())) {
            Log.v("admob_native_loadm", "111111");
            normalAdView = new NativeExpressAdView(context);
            final NativeExpressAdView adView = normalAdView;
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // Subtracts 20 dp instead of the 10 used for ecpm. With a pxToDp result of 360, width
            // is 340 and height is 54060 / 320 - 20 = 148, which is raised to 250.
            int screenWidth = AdStatusChecker.pxToDp(context, outMetrics.widthPixels, 0) - 20;
            if (screenWidth < 280) {
                screenWidth = 280;
            } else if (screenWidth > 1200) {
                screenWidth = 1200;
            }
            int screenHeight = screenWidth * 159 / 320 - 20;
            if (screenHeight < 250) {
                screenHeight = 250;
            } else if (screenHeight > 1200) {
                screenHeight = 1200;
            }
            AdSize adSize = new AdSize(screenWidth, screenHeight);
            AdRequest adRequest = new AdRequest.Builder().build();
            normalAdView.setAdUnitId(nativeNormalAdId);
            normalAdView.setAdSize(adSize);
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            normalAdView.setVideoOptions(videoOptions);
            normalVideoController = normalAdView.getVideoController();
            normalVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
            Log.v("admob_native_loadm", "222222");
            // The listener set here applies until showNativeAd replaces it with the display
            // listener.
            normalAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.v("admob_native_loadm", "333333 error:  " + i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    CachedNativeAd cachedNativeAd = new CachedNativeAd();
                    cachedNativeAd.setAd(adView);
                    cachedNativeAd.setShown(false);
                    cachedNativeAd.setLoadTime(System.currentTimeMillis());
                    // Newest first, followed by the same pruning as in the ecpm callback.
                    normalAds.add(0, cachedNativeAd);
                    normalAds = filterExpired(normalAds);
                    normalAds = filterUnused(normalAds);
                    Log.v("admob_native_loadm", "333333 success:" + normalAds.size());
                    Log.v("load_ad_admob_native_e", "success");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.v("admob_native_loadm", "click");
                }
            });
            normalAdView.loadAd(adRequest);
        }
    }

}
