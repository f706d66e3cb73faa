// Stand-in for the Google ad service SDK, which can't be had here; written from the project's calls.
package com.google.android.gms.ads;

/**
 * Callbacks of an ad's load and use; subclasses override the ones they need.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }
}
