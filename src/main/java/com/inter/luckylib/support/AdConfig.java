/*
 * Serves ad settings as strings. get() is the one reader of the "ad_config" preferences: each
 * Context getter passes its own key and a default, so a missing key yields the default and a
 * stored value replaces it. The no-argument getters return fixed strings that the preferences
 * cannot change. Callers parse the numeric strings themselves, as InterstitialCache does with
 * Integer.valueOf on its cache size.
 */
package com.inter.luckylib.support;

import android.content.Context;

/**
 * Ad settings. The getters that take a Context read the "ad_config" preferences under their own
 * key and fall back to the default; the others return their default.
 */
public class AdConfig {

    private static String get(Context context, String key, String defaultValue) {
        // Opens the preferences on each call; every value, numbers and switches included, is
        // stored and returned as a string.
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    // Provider orders, comma-separated codes: 1 fb, 2 adx, 3 admob
    public static String getNativeOrder(Context context) {
        return get(context, "native_order", "1,2,3");
    }

    public static String getInterstitialOrder(Context context) {
        // InterstitialCache splits this on commas to find the last index; the default gives three
        // entries, indexes 0 to 2.
        return get(context, "interstitial_order", "1,2,3");
    }

    // Switches, "1" on and "0" off
    public static String getFacebookSwitch(Context context) {
        return get(context, "facebook_switch", "1");
    }

    public static String getAdxSwitch(Context context) {
        return get(context, "adx_switch", "1");
    }

    public static String getInterstitialMode(Context context) {
        return get(context, "interstitial_mode", "1");
    }

    // Unit ids
    public static String getNativeKey(Context context) {
        return get(context, "native_key", "fb-native-match");
    }

    public static String getNativeKeySecondary(Context context) {
        return get(context, "native_key_secondary", "fb-native-ecpm");
    }

    public static String getAdxNativeNormalId(Context context) {
        return get(context, "adx_native_normal_id", "adx-native-match");
    }

    public static String getAdxNativeEcpmId(Context context) {
        return get(context, "adx_native_ecpm_id", "adx-native-ecpm");
    }

    public static String getNativeNormalAdId(Context context) {
        return get(context, "native_normal_ad_id", "admob-native-match");
    }

    public static String getNativeEcpmAdId(Context context) {
        return get(context, "native_ecpm_ad_id", "admob-native-ecpm");
    }

    public static String getAdxBannerCtrId(Context context) {
        return get(context, "adx_banner_ctr_id", "adx-banner-ctr");
    }

    public static String getAdxBannerEcpmId(Context context) {
        return get(context, "adx_banner_ecpm_id", "adx-banner-ecpm");
    }

    public static String getAdxInterstitialUnitId(Context context) {
        return get(context, "adx_interstitial_unit_id", "adx-interstitial-match");
    }

    public static String getAdxEcpmInterstitialUnitId(Context context) {
        return get(context, "adx_ecpm_interstitial_unit_id", "adx-interstitial-ecpm");
    }

    public static String getAdmobInterstitialUnitId(Context context) {
        // InterstitialCache.load makes no request when the unit id it gets is empty, so an empty
        // string stored under this key stops the match cache from loading.
        return get(context, "admob_interstitial_unit_id", "admob-interstitial-match");
    }

    public static String getAdmobEcpmInterstitialUnitId(Context context) {
        return get(context, "admob_ecpm_interstitial_unit_id", "admob-interstitial-ecpm");
    }

    // Interstitial pacing in seconds, and the order index that the splash and resume start at
    public static String getFbInterstitialInterval() {
        // Seconds as a string, fixed at 30 whatever the preferences hold.
        return "30";
    }

    public static String getAdxInterstitialInterval() {
        return "30";
    }

    /**
     * An index into the interstitial order, so "0" means its first entry.
     */
    public static String getSplashAdValue() {
        return "0";
    }

    public static String getResumeAdValue() {
        return "0";
    }

    // Cache limits
    public static String getMaxNative() {
        return "2";
    }

    public static String getMaxNativeSecondary() {
        return "2";
    }

    public static String getAdxNativeNormalCacheLimit() {
        return "2";
    }

    public static String getAdxNativeEcpmCacheLimit() {
        return "2";
    }

    public static String getNormalCacheLimit() {
        return "2";
    }

    public static String getEcpmCacheLimit() {
        return "2";
    }

    public static String getAdxBannerCtrCacheLimit() {
        return "2";
    }

    public static String getAdxBannerEcpmCacheLimit() {
        return "2";
    }

    public static String getAdxInterstitialCacheSize() {
        return "2";
    }

    public static String getAdxEcpmInterstitialCacheSize() {
        return "2";
    }

    /**
     * InterstitialCache applies this one limit to both its match and ecpm lists; "2" lets each
     * hold two unshown ads.
     */
    public static String getAdmobInterstitialCacheSize() {
        return "2";
    }
}
