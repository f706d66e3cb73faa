package com.renterex.lucky.allutil;

import android.graphics.drawable.Drawable;

/**
 * One installed messenger app: its label, icon, package name and how often it was launched from
 * this app.
 */
public class NPacBean {

    private CharSequence label;
    private Drawable icon;
    private String packageName;
    /**
     * Zero until ClickRanker fills it from the click_count preferences.
     */
    private long clickCount;

    /**
     * The label and icon are taken once at scan time and do not follow later changes to the app.
     */
    public NPacBean(CharSequence label, Drawable icon, String packageName) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
    }

    public CharSequence getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getClickCount() {
        return clickCount;
    }

    public void setClickCount(long clickCount) {
        this.clickCount = clickCount;
    }
}
