/*
 * Checks that PackageActivity, once created, starts MainActivity as a launcher intent with "from"
 * set to "outapp", and then finishes itself.
 */
package com.inter.luckylib.huo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renterex.lucky.appmain.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageActivityTest {

    @Test
    public void opensTheLaunchScreenFromOutappAndFinishes() {
        PackageActivity activity = Robolectric.buildActivity(PackageActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The launcher category and the extra let MainActivity tell this start apart from an
        // ordinary launch.
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("outapp", started.getStringExtra("from"));
        assertTrue(activity.isFinishing());
    }
}
