/*
 * Holds the event names reported to Umeng analytics and the placement names passed through the ad
 * loaders. It also provides one helper that sends an event carrying a single attribute through
 * MobclickAgent.
 */
package com.inter.luckylib.withadsbasic;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AdEventKeys {
    //fb插屏广告
    public static String interFbEcpmEvent = "inter_fb_ecpm";

    //原生adx广告
    public static String nativeAdxMatchEvent = "native_adx_match";
    public static String nativeAdxEcpmEvent = "native_adx_ecpm";
    public static String nativeAdxBoosterEvent = "native_adx_booster";

    //原生admob广告
    public static String nativeAdmobMatchEvent = "native_admob_match";
    public static String nativeAdmobEcpmEvent = "native_admob_ecpm";


    //插屏admob广告
    public static String interAdmobMatchEvent = "inter_admob_match";
    public static String interAdmobEcpmEvent = "inter_admob_ecpm";
    //插屏adx广告
    public static String interAdxMatchEvent = "inter_adx_match";
    public static String interAdxEcpmEvent = "inter_adx_ecpm";


    //banner adx广告
    public static String bannerAdxMatchEvent = "banner_adx_match";
    public static String bannerAdxEcpmEvent = "banner_adx_ecpm";


    //广告位置
    public static String homePlacement = "home";
    /**
     * Placement names travel as the placement argument through AdWaterfall and the ad caches.
     * FacebookBannerCache compares homePlacement with equals to pick a banner fallback instead of
     * moving down the native waterfall.
     */
    public static String tablePlacement = "table";
    public static String aboutPlacement = "about";
    public static String thirdPlacement = "third";
    public static String otherPlacement = "other";

    public static String boosterPlacement = "booster";
    public static String notifyPlacement = "notify";
    public static String lockPlacement = "lock";
    public static String giftPlacement = "gift";
    public static String batteryPlacement = "battery";
    public static String contactsPlacement = "contacts";
    public static String wifiPlacement = "wifi";
    public static String exitPlacement = "exit";
    public static String freeappPlacement = "freeapp";
    public static String weatherPlacement = "weather";

    /**
     * Builds a new one-entry map on each call, so an event always carries exactly one key/value
     * attribute. Two attributes need two calls, which send two separate events.
     */
    public static void logEvent(Context context, String event, String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEvent(context, event, map);
    }
}
