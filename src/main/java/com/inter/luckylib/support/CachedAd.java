package com.inter.luckylib.support;

/**
 * One cached ad, with its load time in epoch ms and whether it has been shown.
 */
public class CachedAd<T> {
    private T ad;
    /**
     * A boxed Long, so it is null until setLoadTime; unboxing it before then throws.
     */
    private Long loadTime;
    private boolean shown;

    public T getAd() {
        return ad;
    }

    public void setAd(T ad) {
        this.ad = ad;
    }

    public Long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(Long loadTime) {
        this.loadTime = loadTime;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
