/*
 * Tests the network screen with shadow Wi-Fi and traffic counters. The screen shows the connected
 * network's name and, once a second, the bytes received since the previous tick, shown in KB/s.
 * Back starts PackageActivity and finishes the screen. After the activity is destroyed, the
 * once-a-second update no longer runs.
 */
package com.inter.luckylib.surfactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.inter.luckylib.R;
import com.inter.luckylib.huo.PackageActivity;
import com.renterex.lucky.LuckyTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class meshworkActivityTest {

    @After
    public void tearDown() throws Exception {
        LuckyTestSupport.resetAds();
    }

    @Test
    public void showsNetworkNameAndSpeedEachSecondAndBackLeaves() throws Exception {
        List<String> ads = LuckyTestSupport.recordAds();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        // This value is the baseline that the first tick's difference is measured from.
        ShadowTrafficStats.setTotalRxBytes(1000);

        ActivityController<meshworkActivity> controller = Robolectric.buildActivity(meshworkActivity.class).setup();
        meshworkActivity activity = controller.get();
        assertTrue(ads.contains("native relative_wifi_native wifi"));
        TextView speed = (TextView) activity.findViewById(R.id.wifi_speed);
        // The name is expected with surrounding quotes, as the Wi-Fi info reports it.
        assertEquals("\"home\"", ((TextView) activity.findViewById(R.id.wifi_name)).getText().toString());

        ShadowTrafficStats.setTotalRxBytes(1000 + 12 * 1024);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 12 × 1024 bytes received over one second is shown as 12 KB/s.
        assertEquals("12 KB/s", speed.getText().toString());
        ShadowTrafficStats.setTotalRxBytes(1000 + 15 * 1024);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each tick measures against the previous tick's total, so 15 KB minus 12 KB gives 3 KB/s.
        assertEquals("3 KB/s", speed.getText().toString());

        activity.onBackPressed();
        assertEquals(PackageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Once the screen is gone the speed is no longer measured.
        controller.pause().stop().destroy();
        ShadowTrafficStats.setTotalRxBytes(1000 + 20 * 1024);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The counter rose by 5 KB, but the text still reads 3 KB/s, so no tick ran after destroy.
        assertEquals("3 KB/s", speed.getText().toString());
    }
}
