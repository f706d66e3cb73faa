/*
 * Same shape as CachedBannerAd, but holds a Facebook NativeAd together with the time it was cached
 * and whether it has been used.
 */
package com.inter.luckylib.withadsbasic;

import com.facebook.ads.NativeAd;

public class CachedNativeAd {
    private NativeAd ad;
    private Long time;
    private boolean used;

    public NativeAd getAd() {
        return ad;
    }

    public void setAd(NativeAd ad) {
        this.ad = ad;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public Long getTime() {
        return time;
    }

    public boolean isUsed() {
        return used;
    }
}
