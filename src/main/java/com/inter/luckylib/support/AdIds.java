package com.inter.luckylib.support;

/**
 * Facebook native banner placement ids: 3 for the match slot, 4 for the ecpm slot.
 */
public class AdIds {
    public static String facebookAdId3 = "fb-banner-match";
    public static String facebookAdId4 = "fb-banner-ecpm";
}
