// Stand-in for the Google ad service SDK, which can't be had here; written from the project's calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * One ad request. A load answers like a filled request, posted to the main looper.
 */
public class AdRequest {
    /** When not 0, each load fails with this error code instead. Only tests set it. */
    public static int loadErrorCode = 0;

    private AdRequest() {
    }

    /** Posts the answer: onAdFailedToLoad(code) when loadErrorCode is set, else fill, then onAdLoaded(). */
    static void answer(final AdListener listener, final Runnable fill) {
        final int code = loadErrorCode;
        // Every request fills on the next main-looper turn unless loadErrorCode is set, unlike the
        // SDK, which can fail with no fill.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code != 0) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(code);
                    }
                    return;
                }
                fill.run();
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
