/*
 * Drives the battery screen with sticky ACTION_BATTERY_CHANGED broadcasts. Each broadcast updates
 * the percentage, the remaining-time text, the status label and the fill level of the battery
 * drawable. A sticky broadcast sent before setup still reaches the activity's receiver when it
 * registers, and later broadcasts update the screen that is already running. The tests check
 * charging, full, low, zero-scale and exit behaviour.
 */
package com.inter.luckylib.surfactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.inter.luckylib.R;
import com.inter.luckylib.huo.PackageActivity;
import com.renterex.lucky.LuckyTestSupport;
import com.inter.luckylib.outapp.VDianView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZhangActivityTest {

    @After
    public void tearDown() throws Exception {
        // Resets the ad state that opening this screen leaves behind, so the next test starts
        // empty.
        LuckyTestSupport.resetAds();
    }

    private static void battery(int level, int scale, int status) {
        // Sticky, so a receiver registered later still receives the last reading. The idle
        // delivers it to any receiver that is already registered.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", scale).putExtra("status", status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int fill(Activity activity) {
        // The level of a ClipDrawable runs from 0 to 10000, so a 20% battery shows as 2000.
        return ((VDianView) activity.findViewById(R.id.battery_1)).clipDrawable.getLevel();
    }

    @Test
    public void chargingShowsPercentTimeAndAnimatesTheBattery() throws Exception {
        List<String> ads = LuckyTestSupport.recordAds();
        battery(45, 50, BatteryManager.BATTERY_STATUS_CHARGING);
        ZhangActivity activity = Robolectric.buildActivity(ZhangActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.contains("native relative_ad_4 battery"));

        // 45 out of a scale of 50 gives 90%.
        assertEquals("90%", text(activity, R.id.text_electricity));
        assertEquals("9h 16min", text(activity, R.id.text_need_time));
        assertEquals("Charging", text(activity, R.id.text_1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // While charging, the fill animates rather than showing the level. It is 3500 after 700 ms
        // and back at 0 by 2100 ms, so the animation starts over.
        assertEquals(3500, fill(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(0, fill(activity));
    }

    @Test
    public void fullStopsTheAnimationAtAFullBattery() {
        battery(40, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        ZhangActivity activity = Robolectric.buildActivity(ZhangActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The full status stops the animation, and the fill stays at 10000.
        battery(100, 100, BatteryManager.BATTERY_STATUS_FULL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertEquals("Already Full", text(activity, R.id.text_1));
        // The same text appears for the other full reading below, at 50 of a scale of 0.
        assertEquals("10h 2min", text(activity, R.id.text_need_time));
        assertEquals(10000, fill(activity));
    }

    @Test
    public void dischargingWarnsAtTwentyPercentOrLessAndFillsToTheLevel() {
        battery(20, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        ZhangActivity activity = Robolectric.buildActivity(ZhangActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Low battery", text(activity, R.id.text_1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_1).getVisibility());
        // A reading of 20% or less is low and shows the label. The fill follows the level, so 20
        // gives 2000.
        assertEquals(2000, fill(activity));

        battery(21, 100, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
        // No extra idle is needed here, because battery() already idled. At 21% the low label is
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.text_1).getVisibility());
        assertEquals("21%", text(activity, R.id.text_electricity));
        assertEquals(2100, fill(activity));
    }

    @Test
    public void scaleOfZeroGivesZeroOrTheLargestPercent() {
        battery(0, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        ZhangActivity activity = Robolectric.buildActivity(ZhangActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0%", text(activity, R.id.text_electricity));
        assertEquals("Low battery", text(activity, R.id.text_1));
        // For this discharging reading, the remaining-time text is empty.
        assertEquals("", text(activity, R.id.text_need_time));

        battery(50, 0, BatteryManager.BATTERY_STATUS_FULL);
        // When charging is full with a scale of 0, the percentage becomes the largest int rather
        // than causing an error.
        assertEquals(Integer.MAX_VALUE + "%", text(activity, R.id.text_electricity));
        assertEquals("10h 2min", text(activity, R.id.text_need_time));
    }

    @Test
    public void closeTapAndBackOpenPackageActivity() {
        battery(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        ZhangActivity tapped = Robolectric.buildActivity(ZhangActivity.class).setup().get();
        // Tapping the close image and pressing back both start PackageActivity and finish the
        // screen.
        tapped.findViewById(R.id.img_off).performClick();
        assertEquals(PackageActivity.class.getName(),
                shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tapped.isFinishing());

        ZhangActivity back = Robolectric.buildActivity(ZhangActivity.class).setup().get();
        back.onBackPressed();
        assertEquals(PackageActivity.class.getName(),
                shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());
    }
}
