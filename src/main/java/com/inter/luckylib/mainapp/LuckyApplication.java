package com.inter.luckylib.mainapp;

import android.app.Application;
import android.content.Context;

import com.inter.luckylib.withadsbasic.LoadIntervalScheduler;

/**
 * Application class. Keeps the application context for the ad library and preloads the ad caches
 * once the process starts.
 */
public class LuckyApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before loadAds, so code started from it can read appContext; tests read it through
        // AdTestSupport.context().
        appContext = getApplicationContext();
        LoadIntervalScheduler.loadAds();
    }
}
