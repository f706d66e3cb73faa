/*
 * Keeps two small caches of Facebook native banner ads, one for the ecpm ad unit and one for the
 * match ad unit, and draws a cached ad into a caller's layout. The two cache methods each start at
 * most one load per call. Each is gated by the ad-enabled check, a size cap, a 20-second throttle
 * and an error backoff, and puts a loaded ad at the front of its static list. showNative prunes
 * both lists, shows the front ecpm entry or else the front match entry, then removes it. With
 * nothing cached, it starts both loaders and passes the layout to the next native network through
 * AdWaterfall.
 */
package com.inter.luckylib.withadsbasic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.inter.luckylib.R;
import com.inter.luckylib.cache.BannerAdManager;
import com.inter.luckylib.support.AdConfig;
import com.inter.luckylib.support.AdIds;
import com.inter.luckylib.support.AdStatusChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FacebookBannerCache {
    private static FacebookBannerCache instance = null;

    /**
     * Creates the instance lazily on first call. The cached lists and load timestamps are static,
     * so they are shared even if other instances exist.
     */
    public static FacebookBannerCache getInstance() {
        if (instance == null)
            instance = new FacebookBannerCache();
        return instance;
    }

    /**
     * Counts entries cached within the last 30 minutes (1,800,000 ms). Math.abs means an entry
     * with a future timestamp also counts.
     */
    private int countRecent(List<CachedBannerAd> adList) {
        int countNum = 0;
        long nowTime = System.currentTimeMillis();
        for (CachedBannerAd ad : adList) {
            if (Math.abs(nowTime - ad.getTime()) < 1000 * 60 * 30)
                countNum++;
        }
        return countNum;
    }

    /**
     * Uses the same 30-minute window, but counts only entries not yet marked used.
     */
    private int countUnusedRecent(List<CachedBannerAd> adList) {
        int num = 0;
        for (CachedBannerAd ad : adList) {
            if (!ad.isUsed() && Math.abs(System.currentTimeMillis() - ad.getTime()) < 1000 * 60 * 30)
                num++;
        }
        return num;
    }

    /**
     * Returns a new ArrayList of the unused entries. A null or empty list comes back unchanged.
     * Once a field is reassigned with the result, it holds that ArrayList instead of the
     * CopyOnWriteArrayList it was created with.
     */
    private List<CachedBannerAd> filterUnused(List<CachedBannerAd> adList) {
        if (adList != null && adList.size() > 0) {
            List<CachedBannerAd> newAdList = new ArrayList<CachedBannerAd>();
            for (CachedBannerAd item : adList) {
                if (!item.isUsed()) {
                    newAdList.add(item);
                }
            }
            adList = newAdList;
        }
        return adList;
    }

    /**
     * Keeps entries at most 30 minutes old. The <= here means an entry exactly 1,800,000 ms old
     * survives this filter but is not counted by countRecent, which uses <.
     */
    private List<CachedBannerAd> filterRecent(List<CachedBannerAd> adList) {
        if (adList != null && adList.size() > 0) {
            List<CachedBannerAd> newAdList = new ArrayList<CachedBannerAd>();
            for (CachedBannerAd item : adList) {
                if (Math.abs(System.currentTimeMillis() - item.getTime()) <= 1000 * 60 * 30) {
                    newAdList.add(item);
                }
            }
            adList = newAdList;
        }
        return adList;
    }

    /**
     * Time in milliseconds of the last ecpm load that passed the throttle. It is static and starts
     * at 0, so the first call passes.
     */
    private static Long lastEcpmLoadTime = 0l;
    private int ecpmLimit = 40;
    /**
     * Newest entry first, since loads insert at index 0 and showNative reads index 0.
     */
    public static List<CachedBannerAd> ecpmBanners = new CopyOnWriteArrayList<CachedBannerAd>();
    /**
     * Times of the last ecpm load errors with codes 1002 and 1001. A value of 0 means that error
     * has not happened, so the backoff checks pass.
     */
    private long ecpmLastError1002Time = 0;
    private long ecpmLastError1001Time = 0;

    public void cacheEcpmBanner(final Context context) {
        Log.v("fb_banner_ecpm","开始缓存facebook的banner广告");

        try {
            if (!AdStatusChecker.isAdEnabled(context, 0)) {
                return;
            }
            final String adUnitId = AdIds.facebookBannerEcpmId;
            if (TextUtils.isEmpty(adUnitId)) {
                return;
            }
            // Returns while the list holds any entry, so a new load starts only when the list is
            // empty. A load already in flight does not count, because entries are added only in
            // onAdLoaded.
            if (ecpmBanners.size() >= 1 || countRecent(ecpmBanners) >= ecpmLimit || countUnusedRecent(ecpmBanners) > 5) {
                return;
            }
            long nowTime = System.currentTimeMillis();
            // The load timestamp is updated here, before the error backoff checks. So a call that
            // is then blocked by backoff still starts a new 20-second window.
            if (lastEcpmLoadTime == null || Math.abs(nowTime - lastEcpmLoadTime) > 20 * 1000) {
                lastEcpmLoadTime = System.currentTimeMillis();
            } else {
                return;
            }

            // Backs off for one hour (3,600,000 ms) after error 1002 and for ten minutes (600,000
            // ms) after error 1001. For example, after a 1001 error at time t, every call before t
            // + 600000 returns here.
            if (Math.abs(nowTime - ecpmLastError1002Time) <= 60 * 60 * 1000) {
                return;
            }
            if (Math.abs(nowTime - ecpmLastError1001Time) <= 10 * 60 * 1000) {
                return;
            }
            Log.v("fb_banner_ecpm","没被return");
            // A new ad object is made for each load, and the listener keeps a reference to it for
            // the identity check in onAdLoaded.
            final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, adUnitId);
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.v("fb_banner_ecpm", "onMediaDownloaded");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.v("fb_banner_ecpm", "error" + adError.getErrorMessage());
                    // Only these two codes set a backoff time; other errors leave the next load
                    // limited only by the 20-second throttle.
                    if (adError.getErrorCode() == 1002) {
                        ecpmLastError1002Time = System.currentTimeMillis();
                    }
                    if (adError.getErrorCode() == 1001) {
                        ecpmLastError1001Time = System.currentTimeMillis();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.v("load_ad_fc_banner_m", "success "+" ");
                    Log.v("fb_banner_ecpm","success");
                    // Caches only the ad object this listener was created for.
                    if (nativeBannerAd != null && nativeBannerAd == ad) {

                        CachedBannerAd cachedBannerAd = new CachedBannerAd();
                        cachedBannerAd.setAd(nativeBannerAd);
                        cachedBannerAd.setTime(System.currentTimeMillis());
                        cachedBannerAd.setUsed(false);
                        // Inserts at the front so showNative takes the newest ad. The two filters
                        // then replace the list with the entries that are unused and at most 30
                        // minutes old.
                        ecpmBanners.add(0, cachedBannerAd);
                        ecpmBanners = filterRecent(ecpmBanners);
                        ecpmBanners = filterUnused(ecpmBanners);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.v("fb_banner_ecpm","click");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.v("fb_banner_ecpm","onLoggingImpression");
                }
            });
            nativeBannerAd.loadAd(NativeBannerAd.MediaCacheFlag.ALL);
        } catch (Exception ignored) {
        }
    }

    /**
     * View references from the most recent showNative call; each call replaces them with the views
     * of a newly inflated layout.
     */
    RelativeLayout nativeContainer;
    private AdChoicesView choicesView;
    private AdIconView iconView;
    private TextView titleView;
    private TextView bodyView;
    private Button ctaButton;

    public void showNative(final Context context, final RelativeLayout layout, final int index, String placement) {
        // With no layout or no network connection, the method returns before touching the layout
        // or moving on in the waterfall.
        if (layout == null || !AdStatusChecker.isConnected(context)) {
            return;
        }
        // When ads are disabled or the Facebook switch is "0", the home placement falls back to
        // BannerAdManager. Other placements move on only if a later network exists: with order
        // "1,2,3", index 0 calls loadNative with index 1, while index 2 does nothing.
        if ((!AdStatusChecker.isAdEnabled(context, 0) || "0".equals(AdConfig.getFacebookSwitch(context)))) {
            if (AdEventKeys.homePlacement.equals(placement)) {
                BannerAdManager.getInstance().showBanner(context, layout);
            } else {
                if (index < AdConfig.getNativeOrder(context).split(",").length - 1) {
                    Log.v("xq_fb_1", "777");
                    AdWaterfall.getInstance().loadNative(context, layout, index + 1, placement);
                }
            }
            return;
        }
        // Prunes shown and expired entries before choosing, so index 0 of each list is the newest
        // unused ad under 30 minutes old, if there is one.
        ecpmBanners = filterUnused(ecpmBanners);
        ecpmBanners = filterRecent(ecpmBanners);

        matchBanners = filterUnused(matchBanners);
        matchBanners = filterRecent(matchBanners);

        // Inflates without attaching to the layout, then clears the layout and adds the new
        // container, so only one ad view is present at a time.
        nativeContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_small_facebook, layout, false);
        layout.removeAllViews();
        layout.addView(nativeContainer);

        Log.v("adchoise", "000");
        RelativeLayout adChoicesContainer = (RelativeLayout) nativeContainer.findViewById(R.id.ad_choices_container);
        Log.v("adchoise", "111");
        iconView = (AdIconView) nativeContainer.findViewById(R.id.native_ad_icon);
        titleView = (TextView) nativeContainer.findViewById(R.id.native_ad_title);
        bodyView = (TextView) nativeContainer.findViewById(R.id.native_ad_body);
        ctaButton = (Button) nativeContainer.findViewById(R.id.native_ad_call_to_action);

        // The layout stays hidden until a cached ad is bound to it. On the path where nothing is
        // cached, it remains GONE.
        layout.setVisibility(View.GONE);

        // The ecpm cache has priority; the match cache is used only when the ecpm list is empty.
        if (ecpmBanners != null && ecpmBanners.size() > 0) {
            if (ecpmBanners.get(0).getAd() != null) {
                layout.setVisibility(View.VISIBLE);
                final NativeBannerAd nativeBannerAd = ecpmBanners.get(0).getAd();
                // Detaches the ad from any views it was registered with earlier, before it is
                // bound to the new container.
                nativeBannerAd.unregisterView();
                ecpmBanners.get(0).setUsed(true);
                // Both branches end with a fresh AdChoicesView for this ad at position 0 of the
                // container; the else branch first clears the one left from an earlier call.
                if (choicesView == null) {
                    choicesView = new AdChoicesView(context, nativeBannerAd, true);
                    adChoicesContainer.addView(choicesView, 0);
                } else {
                    choicesView = null;
                    adChoicesContainer.removeAllViews();
                    choicesView = new AdChoicesView(context, nativeBannerAd, true);
                    adChoicesContainer.addView(choicesView, 0);
                }

                ctaButton.setText(nativeBannerAd.getAdCallToAction());
                Log.v("adchoise", "555");
                // INVISIBLE hides the button but keeps its space, so the layout does not shift
                // when there is no call to action.
                ctaButton.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                titleView.setText(nativeBannerAd.getAdvertiserName());
                bodyView.setText(nativeBannerAd.getSponsoredTranslation());
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(ctaButton);
                clickableViews.add(titleView);
                clickableViews.add(iconView);
                // The icon, title and button are clickable; the body text is not in the list.
                nativeBannerAd.registerViewForInteraction(nativeContainer, iconView, clickableViews);

                // The shown entry is removed from the cache after it is bound, in addition to
                // being marked used above.
                ecpmBanners.remove(0);
            } else {
                // An entry whose ad is null is not shown. BannerAdManager gets the layout instead,
                // and the entry is neither marked used nor removed.
                BannerAdManager.getInstance().showBanner(context, layout);
            }
        } else if (matchBanners != null && matchBanners.size() > 0) {
            if (matchBanners.get(0).getAd() != null) {
                layout.setVisibility(View.VISIBLE);
                final NativeBannerAd nativeBannerAd = matchBanners.get(0).getAd();
                nativeBannerAd.unregisterView();
                matchBanners.get(0).setUsed(true);
                if (choicesView == null) {
                    choicesView = new AdChoicesView(context, nativeBannerAd, true);
                    adChoicesContainer.addView(choicesView, 0);
                } else {
                    choicesView = null;
                    adChoicesContainer.removeAllViews();
                    choicesView = new AdChoicesView(context, nativeBannerAd, true);
                    adChoicesContainer.addView(choicesView, 0);
                }

                ctaButton.setText(nativeBannerAd.getAdCallToAction());
                ctaButton.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                titleView.setText(nativeBannerAd.getAdvertiserName());
                bodyView.setText(nativeBannerAd.getSponsoredTranslation());
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(ctaButton);
                clickableViews.add(titleView);
                clickableViews.add(iconView);
                nativeBannerAd.registerViewForInteraction(nativeContainer, iconView, clickableViews);

                matchBanners.remove(0);
            } else {
                BannerAdManager.getInstance().showBanner(context, layout);
            }
        } else {
            // Both loads are asynchronous and throttled, so they can only fill the caches for a
            // later call, not for this one.
            cacheEcpmBanner(context);
            cacheMatchBanner(context);
            // The home placement does not move on here and keeps its hidden layout. Other
            // placements move to the next network when one exists.
            if (!AdEventKeys.homePlacement.equals(placement) && index < AdConfig.getNativeOrder(context).split(",").length - 1) {
                Log.v("xq_fb_1", "777");
                AdWaterfall.getInstance().loadNative(context, layout, index + 1, placement);
            }
        }
    }

    /**
     * State for the match cache, separate from the ecpm state, so the two throttles and backoffs
     * never block each other.
     */
    private static Long lastMatchLoadTime = 0l;
    private int matchLimit = 40;
    public static List<CachedBannerAd> matchBanners = new CopyOnWriteArrayList<CachedBannerAd>();
    private long matchLastError1002Time = 0;
    private long matchLastError1001Time = 0;

    /**
     * Same as cacheEcpmBanner, but for the match slot and facebookBannerMatchId, with separate throttle
     * and backoff state.
     */
    public void cacheMatchBanner(final Context context) {
        Log.v("fb_banner_match","开始缓存facebook的banner广告");

        try {
            if (!AdStatusChecker.isAdEnabled(context, 0)) {
                return;
            }
            final String adUnitId = AdIds.facebookBannerMatchId;
            if (TextUtils.isEmpty(adUnitId)) {
                return;
            }
            if (matchBanners.size() >= 1 || countRecent(matchBanners) >= matchLimit || countUnusedRecent(matchBanners) > 5) {
                return;
            }
            long nowTime = System.currentTimeMillis();
            // The separate timestamp lets showNative and loadAds start an ecpm load and a match
            // load back to back in the same call.
            if (lastMatchLoadTime == null || Math.abs(nowTime - lastMatchLoadTime) > 20 * 1000) {
                lastMatchLoadTime = System.currentTimeMillis();
            } else {
                return;
            }

            if (Math.abs(nowTime - matchLastError1002Time) <= 60 * 60 * 1000) {
                return;
            }
            if (Math.abs(nowTime - matchLastError1001Time) <= 10 * 60 * 1000) {
                return;
            }
            Log.v("fb_banner_match","没被return");
            final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, adUnitId);
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.v("fb_banner_match", "onMediaDownloaded");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.v("fb_banner_match", "error" + adError.getErrorMessage());
                    if (adError.getErrorCode() == 1002) {
                        matchLastError1002Time = System.currentTimeMillis();
                    }
                    if (adError.getErrorCode() == 1001) {
                        matchLastError1001Time = System.currentTimeMillis();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.v("load_ad_fc_banner_e", "success");
                    Log.v("fb_banner_match","success");
                    if (nativeBannerAd != null && nativeBannerAd == ad) {

                        CachedBannerAd cachedBannerAd = new CachedBannerAd();
                        cachedBannerAd.setAd(nativeBannerAd);
                        cachedBannerAd.setTime(System.currentTimeMillis());
                        cachedBannerAd.setUsed(false);
                        matchBanners.add(0, cachedBannerAd);
                        matchBanners = filterRecent(matchBanners);
                        matchBanners = filterUnused(matchBanners);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.v("fb_banner_match","click");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.v("fb_banner_match","onLoggingImpression");
                }
            });
            nativeBannerAd.loadAd(NativeBannerAd.MediaCacheFlag.ALL);
        } catch (Exception ignored) {
        }
    }

}
