// Stand-in for the Google ad service SDK, which can't be had here; written from the project's calls.
package com.google.android.gms.ads;

/**
 * The size of an ad view in dp; the stand-in's views take the size their layout gives them.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * Sizes are dropped here, unlike the SDK's.
     */
    public AdSize(int width, int height) {
    }
}
