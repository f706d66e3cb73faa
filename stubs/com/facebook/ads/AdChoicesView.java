// Stand-in for the Facebook ad service SDK, which can't be had here; written from the project's calls.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "AdChoices" mark shown beside a native ad.
 */
public class AdChoicesView extends TextView {
    public AdChoicesView(Context context) {
        this(context, null);
    }

    public AdChoicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("AdChoices");
    }

    /**
     * The ad and expandable are ignored here, unlike the SDK, whose view takes its link from the
     * ad.
     */
    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        this(context);
    }
}
