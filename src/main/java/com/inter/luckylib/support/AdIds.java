package com.inter.luckylib.support;

/**
 * Facebook native banner placement ids of the match and ecpm slots.
 */
public class AdIds {
    /**
     * Public and not final, so any code can replace these ids at run time.
     */
    public static String facebookBannerMatchId = "fb-banner-match";
    public static String facebookBannerEcpmId = "fb-banner-ecpm";
}
