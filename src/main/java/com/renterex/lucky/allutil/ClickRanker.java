package com.renterex.lucky.allutil;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Counts the launches of each app in the "click_count" preferences (key: the package name) and
 * ranks apps by those counts, most clicked first.
 */
public class ClickRanker {

    private List<NPacBean> ranked;

    public static void recordClick(Context context, String packageName) {
        SharedPreferences prefs = prefs(context);
        // commit() writes synchronously, so the new count is stored before the call returns.
        prefs.edit().putLong(packageName, prefs.getLong(packageName, 0) + 1).commit();
    }

    /**
     * Returns a new list of the given apps with their counts, most clicked first, and keeps it for
     * refresh. Apps with equal counts keep their order.
     */
    public List<NPacBean> rank(Context context, List<NPacBean> apps) {
        // A copy, so sorting never reorders the caller's list.
        ranked = new LinkedList<>(apps);
        refresh(context);
        return ranked;
    }

    /**
     * Re-reads the counts into the list returned by the last rank call and sorts it again in
     * place.
     */
    public void refresh(Context context) {
        SharedPreferences prefs = prefs(context);
        // Needs an earlier rank call; ranked is null until then.
        for (NPacBean app : ranked) {
            app.setClickCount(prefs.getLong(app.getPackageName(), 0));
        }
        Collections.sort(ranked, new Comparator<NPacBean>() {
            @Override
            public int compare(NPacBean a, NPacBean b) {
                // b before a sorts descending. Collections.sort is stable, so equal counts keep
                // their order.
                return Long.compare(b.getClickCount(), a.getClickCount());
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("click_count", Context.MODE_PRIVATE);
    }
}
