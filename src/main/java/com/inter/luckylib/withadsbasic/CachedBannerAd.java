/*
 * Pairs a Facebook NativeBannerAd with the time it was cached and a flag for whether it has been
 * shown. FacebookBannerCache uses these to expire entries after 30 minutes and to drop shown ones.
 */
package com.inter.luckylib.withadsbasic;

import com.facebook.ads.NativeBannerAd;

public class CachedBannerAd {
    private NativeBannerAd ad;
    /**
     * Boxed, and unboxed by FacebookBannerCache's age checks, so it must be set before the entry
     * joins a list.
     */
    private Long time;
    private boolean used;

    public NativeBannerAd getAd() {
        return ad;
    }

    public void setAd(NativeBannerAd ad) {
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
