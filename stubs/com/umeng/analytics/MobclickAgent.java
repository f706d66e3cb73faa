// Stand-in for the Umeng analytics SDK, which can't be had here; written from the project's calls.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Analytics events: each one is written to the log instead of being sent.
 */
public class MobclickAgent {
    public static void onEvent(Context context, String event, Map<String, String> map) {
        Log.i("MobclickAgent", event + " " + map);
    }
}
