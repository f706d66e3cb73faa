/*
 * Keeps two in-memory caches of preloaded Facebook Audience Network native ads and shows one in a
 * caller's layout as one step of a network waterfall. loadAd and loadAdSecondary each pass a chain
 * of gates before asking for one ad: ads enabled, a placement key, cache size, unused count, a
 * 20-second throttle and error back-offs. The listener puts a loaded ad at the front of its static
 * list and prunes entries that are old or used. showAd prunes both lists, inflates the ad layout
 * and binds the front entry, checking the secondary list first; it marks that entry used, removes
 * it and saves the show time. When nothing can be shown, it asks AdWaterfall to try the next
 * network index or hands off to FacebookBannerCache. A load must finish before showAd can find
 * anything in either list.
 */
package com.inter.luckylib.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.inter.luckylib.R;
import com.inter.luckylib.support.AdConfig;
import com.inter.luckylib.support.AdStatusChecker;
import com.inter.luckylib.withadsbasic.AdEventKeys;
import com.inter.luckylib.withadsbasic.AdWaterfall;
import com.inter.luckylib.withadsbasic.CachedNativeAd;
import com.inter.luckylib.withadsbasic.FacebookBannerCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*Facebook原生广告类*/
public class NativeAdManager {

    /**
     * View references are looked up again from a freshly inflated layout on every showAd call, so
     * they always point at the layout currently inside the caller's container.
     */
    private LinearLayout adContainer;
    private AdIconView iconView;
    private TextView titleView;
    private MediaView mediaView;
    private TextView socialContextView;
    private TextView bodyView;
    private TextView sponsoredView;
    private Button ctaButton;

    /**
     * Holds the most recent primary request; onAdLoaded compares against it, so only the newest
     * request's result is cached and an older request that finishes later is dropped.
     */
    private NativeAd nativeAd;
    /**
     * Newest entries sit at index 0 because loads insert at the front, and showAd always takes
     * index 0, so the freshest ad is shown first.
     */
    public static List<CachedNativeAd> cachedAds = new CopyOnWriteArrayList<>();
    private static NativeAdManager instance = null;
    private Context context;

    /*获取实例*/
    public static NativeAdManager getInstance() {
        // Lazily creates one shared instance on first call; the caches themselves are static, so
        // they outlive any instance.
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * 最多缓存多少个广告
     */
    private int maxCachedAds = 40;
    /**
     * 上次广告加载时间
     */
    private static Long lastLoadTime;

    /**
     * Timestamps of the last load errors with codes 1001 and 1002; zero means none yet, so the
     * back-off checks in loadAd pass until an error sets them.
     */
    private long lastError1001Time = 0;
    private long lastError1002Time = 0;


    /**
     * Counts entries younger than 30 minutes (1,800,000 ms), used or not; an ad cached 29 minutes
     * ago counts, one cached 31 minutes ago does not.
     */
    private int countRecent(List<CachedNativeAd> list) {
        long time = System.currentTimeMillis();
        int count = 0;
        for (CachedNativeAd ad : list) {
            if (Math.abs(time - ad.getTime()) < 30 * 60 * 1000) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts entries that are both unused and younger than 30 minutes; loadAd stops requesting
     * when this exceeds 5, so it still loads with 5 such ads and stops at 6.
     */
    private int countUnused(List<CachedNativeAd> list) {
        int count = 0;
        for (CachedNativeAd ad : list) {
            if (ad.isUsed()) {
                continue;
            }
            if (Math.abs(System.currentTimeMillis() - ad.getTime()) < 30 * 60 * 1000) {
                count++;
            }
        }
        return count;
    }

    /**
     * 过滤缓存时间
     */
    private List<CachedNativeAd> filterRecent(List<CachedNativeAd> list) {
        if (list != null && list.size() > 0) {
            List<CachedNativeAd> newList = new ArrayList<>();
            for (CachedNativeAd ad : list) {
                if (Math.abs(System.currentTimeMillis() - ad.getTime()) <= 30 * 60 * 1000) {
                    newList.add(ad);
                }
            }
            list = newList;
        }
        return list;
    }

    /**
     * 过滤已被使用的广告
     */
    private List<CachedNativeAd> filterUnused(List<CachedNativeAd> list) {
        if (list != null && list.size() > 0) {
            List<CachedNativeAd> newList = new ArrayList<>();
            for (CachedNativeAd ad : list) {
                if (!ad.isUsed()) {
                    newList.add(ad);
                }
            }
            list = newList;
        }
        return list;
    }


    /**
     * 预加载facebook原生广告
     */
    public void loadAd(Context context) {
        Log.v("facebook_native_loadm", "开始缓存facebook原生广告 m");
        try {
            if (!AdStatusChecker.isAdEnabled(context, 0)) {
                Log.v("facebook_native_loadm", "apk");
                return;
            }
            String placementId = AdConfig.getNativeKey(context);
            if (TextUtils.isEmpty(placementId)) {
                Log.v("facebook_native_loadm", "key");
                return;
            }
            // With maxCachedAds at 40, the 40th ad cached within 30 minutes stops further loads
            // until older entries age out.
            if (countRecent(cachedAds) >= maxCachedAds) {
                Log.v("facebook_native_loadm", "30min");
                return;
            }
            if (countUnused(cachedAds) > 5) {
                Log.v("facebook_native_loadm", "5times");
                return;
            }

            long currentTime = System.currentTimeMillis();
            // A second call within 20 seconds of the last one that got this far is rejected,
            // whatever the log text says.
            if (lastLoadTime != null && Math.abs(currentTime - lastLoadTime) <= 1000 * 20) {
                Log.v("facebook_native_loadm", "60秒内不重复加载");
                return;
            }
            // The throttle time is stored before the error back-off checks, so a call rejected by
            // back-off still starts a new 20-second window.
            lastLoadTime = System.currentTimeMillis();
            // Error 1002 blocks loading for one hour from when it was seen, error 1001 for ten
            // minutes; both use the timestamps set in onError.
            if (Math.abs(currentTime - lastError1002Time) <= 1000 * 60 * 60) {
                Log.v("facebook_native_loadm", "1002Time 赋值");
                return;
            }
            if (Math.abs(currentTime - lastError1001Time) <= 10 * 1000 * 60) {
                Log.v("facebook_native_loadm", "ERROR_CODE 赋值");
                return;
            }

            Log.v("facebook_native_loadm", "go");

            // This cap compares the raw list size, including used or stale entries not yet pruned,
            // against the configured maximum.
            if (cachedAds.size() < Integer.valueOf(AdConfig.getMaxNative())) {
                Log.v("facebook_native_loadm", "111");
                nativeAd = new NativeAd(context, placementId);

                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.v("facebook_native_loadm", "error" + adError.getErrorMessage());
                        // Only codes 1002 and 1001 set a back-off; other errors leave loading open
                        // after the 20-second throttle.
                        if (adError.getErrorCode() == 1002) {
                            lastError1002Time = System.currentTimeMillis();
                        }

                        if (adError.getErrorCode() == 1001) {
                            lastError1001Time = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Checking identity against the field ignores callbacks from an earlier
                        // request that was superseded by a newer loadAd call.
                        if (nativeAd != null && nativeAd == ad) {
                            CachedNativeAd newAd = new CachedNativeAd();
                            newAd.setAd(nativeAd);
                            newAd.setTime(System.currentTimeMillis());
                            newAd.setUsed(false);
                            // Inserting at the front, then pruning, keeps the new ad first and
                            // drops entries older than 30 minutes and those already shown.
                            cachedAds.add(0, newAd);
                            cachedAds = filterRecent(cachedAds);
                            cachedAds = filterUnused(cachedAds);
                            Log.v("facebook_native_loadm", "success  " + cachedAds.size());
                            Log.v("load_ad_fc_native_e", "success  ");
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                });

                // Request an ad
                nativeAd.loadAd();

            }

        } catch (Exception e) {
        }
    }

    /**
     * 展示Facebook原生广告
     */
    public void showAd(Context context, RelativeLayout container, int orderIndex, String placement) {
        Log.v("facebook_native_show", "开始展示facebook的原生的广告");
        this.context = context.getApplicationContext();
        // Without a connection it returns without trying another network.
        if (!AdStatusChecker.isConnected(context)) {
            Log.v("facebook_native_show", "online");
            return;
        }
        if (!AdStatusChecker.isAdEnabled(context, 0)) {
            if (orderIndex != AdConfig.getNativeOrder(context).split(",").length - 1) {
                Log.v("facebook_native_show", "order");
                AdWaterfall.getInstance().loadNative(context, container, orderIndex + 1, placement);
            }
            return;
        }
        // A Facebook switch of "0" turns this network off for display and passes straight to the
        // next network in the order.
        if ("0".equals(AdConfig.getFacebookSwitch(context))) {
            if (orderIndex != AdConfig.getNativeOrder(context).split(",").length - 1) {
                Log.v("facebook_native_show", "url");
                AdWaterfall.getInstance().loadNative(context, container, orderIndex + 1, placement);
            }
            return;
        }

        // Both caches are pruned before choosing, so index 0 is the newest unused ad under 30
        // minutes old.
        cachedAdsSecondary = filterUnused(cachedAdsSecondary);
        cachedAdsSecondary = filterRecent(cachedAdsSecondary);
        cachedAds = filterUnused(cachedAds);
        cachedAds = filterRecent(cachedAds);
        Log.v("facebook_native_show", "111");
        // Inflated with attachToRoot false and added by hand after clearing the container, so any
        // earlier ad layout is replaced.
        adContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.native_ad_layout, container, false);
        container.removeAllViews();
        container.addView(adContainer);
        iconView = (AdIconView) adContainer.findViewById(R.id.native_ad_icon);
        titleView = (TextView) adContainer.findViewById(R.id.native_ad_title);
        mediaView = (MediaView) adContainer.findViewById(R.id.native_ad_media_xc);
        socialContextView = (TextView) adContainer.findViewById(R.id.native_ad_social_context);
        bodyView = (TextView) adContainer.findViewById(R.id.native_ad_body);
        sponsoredView = (TextView) adContainer.findViewById(R.id.native_ad_tab);
        ctaButton = (Button) adContainer.findViewById(R.id.native_ad_call_to_action);


        // The container stays hidden unless a branch below binds an ad, so a fallback network or
        // an empty result leaves it GONE here.
        container.setVisibility(View.GONE);
        Log.v("facebook_native_show", "go  " + cachedAdsSecondary.size() + ":::" + cachedAds.size());
        // The secondary cache is checked first; the primary cache is used only when the secondary
        // one is empty.
        if (cachedAdsSecondary != null && cachedAdsSecondary.size() > 0) {
            Log.v("facebook_native_show", "222");
            // An entry with no NativeAd is not removed; the next network is tried instead.
            if (cachedAdsSecondary.get(0).getAd() != null) {
                Log.v("facebook_native_show", "333");
                container.setVisibility(View.VISIBLE);
                NativeAd shownAd = cachedAdsSecondary.get(0).getAd();
                // Unregistering first lets the same NativeAd be bound to the new views.
                shownAd.unregisterView();
                cachedAdsSecondary.get(0).setUsed(true);
                // Setting the Text
                titleView.setText(shownAd.getAdvertiserName());
                socialContextView.setText(shownAd.getAdSocialContext());
                bodyView.setText(shownAd.getAdBodyText());
                sponsoredView.setText(shownAd.getSponsoredTranslation());
                ctaButton.setText(shownAd.getAdCallToAction());
                // INVISIBLE keeps the button's space in the layout when the ad has no call to
                // action.
                ctaButton.setVisibility(shownAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                shownAd.getAdIcon();
                NativeAd.getViewTraversalPredicate();

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) adContainer.findViewById(R.id.ad_choices_container);
                // The AdChoices view goes into a container from the freshly inflated layout, so it
                // holds only this one.
                AdChoicesView adChoicesView = new AdChoicesView(context, shownAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Views that respond to clicks
                List<View> clickableViews = new ArrayList<>();
                Log.v("facebook_native_show", "部分");
                clickableViews.add(ctaButton);
                clickableViews.add(iconView);
                clickableViews.add(mediaView);

                // Tag the native components
                NativeAdBase.NativeComponentTag.tagView(iconView, NativeAdBase.NativeComponentTag.AD_ICON);
                NativeAdBase.NativeComponentTag.tagView(titleView, NativeAdBase.NativeComponentTag.AD_TITLE);
                NativeAdBase.NativeComponentTag.tagView(bodyView, NativeAdBase.NativeComponentTag.AD_BODY);
                NativeAdBase.NativeComponentTag.tagView(socialContextView, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
                NativeAdBase.NativeComponentTag.tagView(ctaButton, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);


                // Registration uses the outer container as the ad view, with the media and icon
                // views passed so the SDK fills them.
                shownAd.registerViewForInteraction(container, mediaView, iconView, clickableViews);

                // The entry is already marked used, so removing it just shortens the list now
                // instead of at the next prune.
                cachedAdsSecondary.remove(0);

                // Remember when a native ad was last shown
                SharedPreferences sharedPre = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPre.edit();
                editor.putLong("show_native_ad_time", System.currentTimeMillis());
                editor.apply();
                Log.v("facebook_native_show", "444");
            } else {
                Log.v("facebook_native_show", "555");
                // Unlike the early checks, this uses <, so an orderIndex past the last entry also
                // stops the waterfall.
                if (orderIndex < AdConfig.getNativeOrder(context).split(",").length - 1) {
                    Log.v("facebook_native_show", "666");
                    AdWaterfall.getInstance().loadNative(context, container, orderIndex + 1, placement);
                }
            }

        } else if (cachedAds != null && cachedAds.size() > 0) {
            Log.v("facebook_native_show", "1111111");
            if (cachedAds.get(0).getAd() != null) {
                Log.v("facebook_native_show", "222222");
                container.setVisibility(View.VISIBLE);
                NativeAd shownAd = cachedAds.get(0).getAd();
                shownAd.unregisterView();
                cachedAds.get(0).setUsed(true);
                // Setting the Text
                titleView.setText(shownAd.getAdvertiserName());
                socialContextView.setText(shownAd.getAdSocialContext());
                bodyView.setText(shownAd.getAdBodyText());
                sponsoredView.setText(shownAd.getSponsoredTranslation());
                ctaButton.setText(shownAd.getAdCallToAction());
                ctaButton.setVisibility(shownAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                NativeAd.getViewTraversalPredicate();

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) adContainer.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(context, shownAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Views that respond to clicks
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(ctaButton);
                clickableViews.add(iconView);
                clickableViews.add(mediaView);

                // Tag the native components
                NativeAdBase.NativeComponentTag.tagView(iconView, NativeAdBase.NativeComponentTag.AD_ICON);
                NativeAdBase.NativeComponentTag.tagView(titleView, NativeAdBase.NativeComponentTag.AD_TITLE);
                NativeAdBase.NativeComponentTag.tagView(bodyView, NativeAdBase.NativeComponentTag.AD_BODY);
                NativeAdBase.NativeComponentTag.tagView(socialContextView, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
                NativeAdBase.NativeComponentTag.tagView(ctaButton, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

                shownAd.registerViewForInteraction(container, mediaView, iconView, clickableViews);

                cachedAds.remove(0);

                // Remember when a native ad was last shown
                SharedPreferences sharedPre = context.getSharedPreferences("native_ad", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPre.edit();
                editor.putLong("show_native_ad_time", System.currentTimeMillis());
                editor.apply();
                Log.v("facebook_native_show", "444444");
            } else {
                Log.v("facebook_native_show", "555555");
                if (orderIndex < AdConfig.getNativeOrder(context).split(",").length - 1) {
                    Log.v("facebook_native_show", "666666");
                    AdWaterfall.getInstance().loadNative(context, container, orderIndex + 1, placement);
                }
            }

        } else {

            // Neither cache had an ad, so a primary load is started for later calls; its result
            // cannot reach this call.
            loadAd(context);

            // The home placement moves on to the next network index, while every other placement
            // hands the same index to FacebookBannerCache.
            if (AdEventKeys.homePlacement.equals(placement)) {
                if (orderIndex < AdConfig.getNativeOrder(context).split(",").length - 1) {
                    Log.v("xq_fb_1", "777");
                    AdWaterfall.getInstance().loadNative(context, container, orderIndex + 1, placement);
                }
            } else {
                FacebookBannerCache.getInstance().showNative(context, container, orderIndex, placement);
            }

        }
    }


    /*=============================二广存储-原生======================================*/
    public static List<CachedNativeAd> cachedAdsSecondary = new CopyOnWriteArrayList<>();
    /**
     * Most recent secondary request, compared in onAdLoaded so only its result is cached.
     */
    private NativeAd nativeAdSecondary;
    /**
     * 最多缓存多少个广告
     */
    private int maxCachedAdsSecondary = 40;
    /**
     * Static like lastLoadTime but separate from it, so primary and secondary loads do not
     * throttle each other.
     */
    private static Long lastLoadTimeSecondary;

    /**
     * Separate from the primary error times, so an error on one placement does not block the
     * other.
     */
    private long lastError1001TimeSecondary = 0;
    private long lastError1002TimeSecondary = 0;

    /**
     * 预加载facebook原生广告
     */
    public void loadAdSecondary(Context context) {
        Log.v("facebook_native_loade", "开始缓存facebook原生广告  e");
        try {
            if (!AdStatusChecker.isAdEnabled(context, 0)) {
                Log.v("facebook_native_loade", "apk");
                return;
            }
            String placementId = AdConfig.getNativeKeySecondary(context);
            if (TextUtils.isEmpty(placementId)) {
                Log.v("facebook_native_loade", "key");
                return;
            }
            if (countRecent(cachedAdsSecondary) >= maxCachedAdsSecondary) {
                Log.v("facebook_native_loade", "apk");
                return;
            }

            if (countUnused(cachedAdsSecondary) > 5) {
                Log.v("facebook_native_loade", "30\u5206\u949f\u5185\u8d85\u8fc75\u6b21");
                return;
            }

            long currentTime = System.currentTimeMillis();
            // Rejects a call within 20 seconds of the last secondary call that got this far.
            if (lastLoadTimeSecondary != null && Math.abs(currentTime - lastLoadTimeSecondary) <= 1000 * 20) {
                Log.v("facebook_native_loade", "60\u79d2\u5185\u4e0d\u91cd\u590d\u52a0\u8f7d");
                return;
            }
            // Stored before the error checks, so a call blocked by back-off still resets the
            // 20-second throttle.
            lastLoadTimeSecondary = System.currentTimeMillis();
            if (Math.abs(currentTime - lastError1002TimeSecondary) <= 1000 * 60 * 60) {
                Log.v("facebook_native_loade", "1002Time 赋值");
                return;
            }
            if (Math.abs(currentTime - lastError1001TimeSecondary) <= 10 * 1000 * 60) {
                Log.v("facebook_native_loade", "CODE 赋值");
                return;
            }

            Log.v("facebook_native_loade", "go");

            // Compares the unpruned list size against the secondary maximum from AdConfig.
            if (cachedAdsSecondary.size() < Integer.valueOf(AdConfig.getMaxNativeSecondary())) {
                nativeAdSecondary = new NativeAd(context, placementId);
                if (nativeAdSecondary != null) {
                    nativeAdSecondary.unregisterView();
                }
                nativeAdSecondary.setAdListener(new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.v("facebook_native_loade", "error " + adError.getErrorMessage());
                        if (adError.getErrorCode() == 1002) {
                            lastError1002TimeSecondary = System.currentTimeMillis();
                        }

                        if (adError.getErrorCode() == 1001) {
                            lastError1001TimeSecondary = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Identity check drops results from a secondary request that was replaced
                        // by a newer one.
                        if (nativeAdSecondary != null && nativeAdSecondary == ad) {
                            CachedNativeAd newAd = new CachedNativeAd();
                            newAd.setAd(nativeAdSecondary);
                            newAd.setTime(System.currentTimeMillis());
                            newAd.setUsed(false);
                            // Front insertion, then pruning by age and use, keeps the newest
                            // secondary ad at index 0 for showAd.
                            cachedAdsSecondary.add(0, newAd);
                            cachedAdsSecondary = filterRecent(cachedAdsSecondary);
                            cachedAdsSecondary = filterUnused(cachedAdsSecondary);
                            Log.v("facebook_native_loade", "success  " + cachedAdsSecondary.size());
                            Log.v("load_ad_fc_native_m", "success  ");
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                });

                // Request an ad
                nativeAdSecondary.loadAd();

            }

        } catch (Exception e) {
        }
    }

}
