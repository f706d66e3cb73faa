/*
 * Helpers shared by the ad tests: the application context, running queued main-looper tasks,
 * wiping the static state of the ad caches, making the Facebook app look installed, writing ad
 * config values, and reading or writing private fields by reflection. Tests call resetAds before
 * they load anything. It first idles the looper so that loads posted earlier finish, and only then
 * wipes the caches. The reverse order would let a late load fill a cache that had just been
 * emptied.
 */
package com.inter.luckylib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.ads.NativeAdBase;
import com.google.android.gms.ads.AdRequest;
import com.inter.luckylib.cache.AdmobNativeAdManager;
import com.inter.luckylib.cache.AdxInterstitialCache;
import com.inter.luckylib.cache.AdxNativeAdManager;
import com.inter.luckylib.cache.BannerAdManager;
import com.inter.luckylib.cache.InterstitialCache;
import com.inter.luckylib.cache.NativeAdManager;
import com.inter.luckylib.mainapp.LuckyApplication;
import com.inter.luckylib.withadsbasic.FacebookBannerCache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the ad library's tests. */
public class AdTestSupport {

    /**
     * Returns the static context held by the application class, so callers need no Activity.
     */
    public static Context context() {
        return LuckyApplication.appContext;
    }

    public static void idle() {
        // Runs the tasks already waiting on Robolectric's main looper on the calling thread. Ad
        // loads and UI updates that were posted there only take effect after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the loads that the application's start posted land, then clears the ad singletons and
     * their static caches and timers, which Robolectric keeps between tests.
     */
    public static void resetAds() throws Exception {
        // This must come first, or loads that are still queued would land after the wipe and
        // refill the caches.
        idle();
        Class<?>[] classes = {NativeAdManager.class, AdmobNativeAdManager.class, AdxNativeAdManager.class,
                FacebookBannerCache.class, BannerAdManager.class, AdxInterstitialCache.class, InterstitialCache.class};
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                // The declared type must match exactly. A Long field gets 0, a field declared as
                // List gets a fresh CopyOnWriteArrayList, and every other static field, including
                // one declared as ArrayList or one holding a singleton, is set to null.
                f.set(null, f.getType() == Long.class ? Long.valueOf(0) : f.getType() == List.class ? new CopyOnWriteArrayList<>() : null);
            }
        }
        // These static codes are what tests set to make SDK loads fail. Zero is the value the
        // tests use for loads that succeed.
        NativeAdBase.loadErrorCode = 0;
        AdRequest.loadErrorCode = 0;
    }

    public static void installFacebook() {
        PackageInfo info = new PackageInfo();
        // Registering this package with the shadow package manager makes the Facebook app appear
        // installed to the code under test.
        info.packageName = "com.facebook.katana";
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    public static void setConfig(String key, String value) {
        // commit rather than apply writes synchronously, so a read right after this call already
        // sees the value.
        context().getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static Object field(Object target, String name) throws Exception {
        // getDeclaredField searches only the runtime class, so a field declared in a superclass
        // throws NoSuchFieldException.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    public static int size(Object target, String listName) throws Exception {
        // Throws ClassCastException if the named field is not a List.
        return ((List<?>) field(target, listName)).size();
    }
}
