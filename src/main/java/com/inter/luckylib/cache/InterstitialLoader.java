package com.inter.luckylib.cache;

import android.content.Context;

import com.facebook.ads.InterstitialAd;
import com.inter.luckylib.withadsbasic.AdWaterfall;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards straight to the waterfall; its fields are never read or written in this class.
 */
public class InterstitialLoader {
	private static Long lastLoadTime = 0L;
	private static Long lastShowTime = 0L;
	private static InterstitialLoader instance = null;
	private List<InterstitialAd> loadedAds = new ArrayList<>();
	private List<InterstitialAd> pendingAds = new ArrayList<>();


	public static InterstitialLoader getInstance() {
		if(instance == null) {
			instance = new InterstitialLoader();
		}
		return instance;
	}

	/**
	 * @param where 存放从哪里显示的插屏
	 */
	public void loadAd(Context context, int index, String where) {
		// Passes index+1 so the waterfall moves to the next entry in the interstitial order.
		AdWaterfall.getInstance().loadInterstitial(context,index+1,where);
	}
}
