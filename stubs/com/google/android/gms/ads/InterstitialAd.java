// Stand-in for the Google ad service SDK, which can't be had here; written from the project's calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. It is loaded once the loaded callback comes; show() reports onAdOpened.
 */
public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(adListener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Unlike the SDK, this opens even before the ad is loaded.
     */
    public void show() {
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }
}
