/*
 * Checks that tapping an app in the grid from ListActivity.create does nothing when its package
 * cannot be launched: no activity is started and its click count stays 0.
 */
package com.renterex.lucky.pagethree;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.renterex.lucky.LuckyTestSupport;
import com.renterex.lucky.R;
import com.renterex.lucky.allutil.ClickRanker;
import com.renterex.lucky.allutil.NPacBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @After
    public void tearDown() throws Exception {
        LuckyTestSupport.resetAds();
    }

    @Test
    public void launchThatFailsCountsNoClick() throws Exception {
        // Ad calls made while the grid is shown go to the recorder, which tearDown removes.
        LuckyTestSupport.recordAds();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bean's package is not installed in this test, so there is nothing to launch.
        List<NPacBean> apps = new LinkedList<>(Arrays.asList(new NPacBean("Gone", null, "com.whatsapp")));
        activity.setContentView(ListActivity.create(activity, apps));
        LuckyTestSupport.idle();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_app_list);

        grid.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A fresh ClickRanker reads the stored counts, so 0 here means the failed tap recorded no
        // click.
        assertEquals(0, new ClickRanker().rank(activity, apps).get(0).getClickCount());
    }
}
