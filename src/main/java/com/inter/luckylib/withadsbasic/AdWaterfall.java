/*
 * Walks a configured, comma-separated order of ad networks and hands the request to the manager of
 * the network at the given index. Codes "1", "2" and "3" select Facebook, adx and admob. For
 * interstitials, a network whose minimum gap since the last shown interstitial has not passed is
 * skipped by recursing with index + 1. Native requests are passed on without a time check. The
 * index and placement are forwarded to each manager, and FacebookBannerCache calls loadNative with
 * index + 1 to move down the same order.
 */
package com.inter.luckylib.withadsbasic;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.inter.luckylib.cache.AdmobNativeAdManager;
import com.inter.luckylib.cache.AdxInterstitialCache;
import com.inter.luckylib.cache.AdxNativeAdManager;
import com.inter.luckylib.cache.InterstitialCache;
import com.inter.luckylib.cache.InterstitialLoader;
import com.inter.luckylib.cache.NativeAdManager;
import com.inter.luckylib.support.AdConfig;

public class AdWaterfall {
    private static AdWaterfall instance = null;

    /**
     * Creates the single instance lazily on first use. The constructor is public, so callers can
     * also create separate instances.
     */
    public static AdWaterfall getInstance() {
        if (instance == null)
            instance = new AdWaterfall();
        return instance;
    }

    public AdWaterfall() {
    }

    /**
     * 插页广告瀑布流加载
     */
    public void loadInterstitial(Context context, int index, String placement) {
        // Any exception, such as a non-numeric interval value or a failing manager call, ends the
        // attempt silently without trying later networks.
        try {
            // Reads the time of the last shown interstitial from the "interstitialAd" preferences.
            // When no time is stored the default 0 is used, so the gap checks below pass.
            Long interLastShowTime = context.getSharedPreferences("interstitialAd", Context.MODE_PRIVATE).getLong("show_time", 0l);
            // For example, the order "2,1,3" with index 0 tries adx first. An index at or past the
            // number of entries does nothing, which is also what ends the recursion.
            String[] itemList = AdConfig.getInterstitialOrder(context).split(",");
            if (index < itemList.length) {
                Log.v("ad_all_interstitial", "select item: " + itemList[index]);
                switch (itemList[index].trim()) {
                    case "1": //fb
                        // The configured interval is in seconds, so "30" becomes 30000 ms. An
                        // interstitial shown 10 s ago fails this check, and the next network in
                        // the order is tried instead.
                        if (Math.abs(System.currentTimeMillis() - interLastShowTime) > Integer.valueOf(AdConfig.getFbInterstitialInterval()) * 1000) {
                            Log.v("ad_all_interstitial", "fb");
                            InterstitialLoader.getInstance().loadAd(context, index, placement);
                        } else {
                            loadInterstitial(context, index + 1, placement);
                            Log.v("ad_all_interstitial", "fb other");
                        }
                        break;
                    case "2": //adx
                        if (Math.abs(System.currentTimeMillis() - interLastShowTime) > Integer.valueOf(AdConfig.getAdxInterstitialInterval()) * 1000) {
                            Log.v("ad_all_interstitial", "adx");
                            AdxInterstitialCache.getInstance().showAd(context, index, placement);
                        } else {
                            loadInterstitial(context, index + 1, placement);
                            Log.v("ad_all_interstitial", "adx other");
                        }
                        break;
                    case "3": //admob
                        // The admob slot is gated by the value of getAdxInterstitialInterval, the
                        // same setting the adx slot uses.
                        if (Math.abs(System.currentTimeMillis() - interLastShowTime) > Integer.valueOf(AdConfig.getAdxInterstitialInterval()) * 1000) {
                            Log.v("ad_all_interstitial", "admob");
                            InterstitialCache.getInstance().showInterstitial(context, index, placement);
                        } else {
                            loadInterstitial(context, index + 1, placement);
                            Log.v("ad_all_interstitial", "admob other");
                        }
                        break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Native广告瀑布流加载
     */
    public void loadNative(Context context, RelativeLayout layout, int index, String placement) {
        try {
            // Entries are trimmed before matching, so "1, 2" works. A code other than 1, 2 or 3
            // matches no case, nothing loads, and the waterfall stops at that index.
            String[] itemList = AdConfig.getNativeOrder(context).split(",");
            if (index < itemList.length) {
                Log.v("ad_all_native", "select item: " + itemList[index]);
                switch (itemList[index].trim()) {
                    case "1": //fb
                        Log.v("ad_all_native", "fcbook");
                        NativeAdManager.getInstance().showAd(context, layout, index, placement);
                        break;
                    case "2": //adx
                        Log.v("ad_all_native", "adx");
                        AdxNativeAdManager.getInstance().showNativeAd(context, layout, index, placement);
                        break;
                    case "3": //admob
                        Log.v("ad_all_native", "admob");
                        AdmobNativeAdManager.getInstance().showNativeAd(context, layout, index, placement);
                        break;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
