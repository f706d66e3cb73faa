// Stand-in for the Facebook ad service SDK, which can't be had here; written from the project's calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad of one placement. A load answers like a filled request: onAdLoaded(this) is posted
 * to the main looper, and the texts then name the placement id.
 */
public abstract class NativeAdBase implements Ad {
    /** When not 0, each load fails with this error code instead. Only tests set it. */
    public static int loadErrorCode = 0;

    /** What a load caches beside the texts. */
    public enum MediaCacheFlag { ALL }

    /** The part of a native ad that a view shows. */
    public enum NativeComponentTag {
        AD_ICON, AD_TITLE, AD_BODY, AD_SOCIAL_CONTEXT, AD_CALL_TO_ACTION;

        public static void tagView(View view, NativeComponentTag tag) {
            view.setTag(tag);
        }
    }

    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private final List<View> clickableViews = new ArrayList<>();

    protected NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loadAd(MediaCacheFlag.ALL);
    }

    /**
     * The flag is ignored. Every load fills on the next main-looper turn unless loadErrorCode is
     * set, unlike the SDK, which loads over the network and can report no fill.
     */
    public void loadAd(MediaCacheFlag flag) {
        // Captured at call time, so a later change does not affect loads already posted.
        final int code = loadErrorCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // onMediaDownloaded and onLoggingImpression are never called by this stub.
                loaded = code == 0;
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded(NativeAdBase.this);
                } else {
                    listener.onError(NativeAdBase.this, new AdError(code, "Load failed for " + placementId));
                }
            }
        });
    }

    private String text(String prefix) {
        return loaded ? prefix + placementId : null;
    }

    public String getAdvertiserName() {
        return text("Ad ");
    }

    public String getAdSocialContext() {
        return text("Social context of ");
    }

    public String getAdBodyText() {
        return text("Body of ");
    }

    public String getSponsoredTranslation() {
        return text("Sponsored: ");
    }

    public String getAdCallToAction() {
        return text("Open ");
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    /** The stand-in has no icon image. */
    public Drawable getAdIcon() {
        return null;
    }

    /** Clicks on the views report onAdClicked. */
    protected void register(List<View> views) {
        unregisterView();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAdBase.this);
                }
            }
        };
        for (View view : views) {
            view.setOnClickListener(click);
            clickableViews.add(view);
        }
    }

    public void unregisterView() {
        for (View view : clickableViews) {
            view.setOnClickListener(null);
        }
        clickableViews.clear();
    }
}
