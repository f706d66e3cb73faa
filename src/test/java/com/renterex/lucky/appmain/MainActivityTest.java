/*
 * Checks the splash screen's two paths: a first launch counts "Loading... 0%" to 100% from a
 * background thread before opening the main screen with a "home" interstitial, and a later launch
 * opens it after one second of looper time, using the "other" placement when started with
 * from=outapp.
 */
package com.renterex.lucky.appmain;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.renterex.lucky.LuckyTestSupport;
import com.renterex.lucky.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context context = RuntimeEnvironment.getApplication();
    private List<String> ads;

    @Before
    public void setUp() throws Exception {
        ads = LuckyTestSupport.recordAds();
    }

    @After
    public void tearDown() throws Exception {
        LuckyTestSupport.resetAds();
    }

    @Test
    public void firstLaunchCountsToHundredThenOpensMainScreenWithHomeInterstitial() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Only create() runs here, so the watcher is attached before start and resume begin the
        // count; attaching later would miss early values.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).create();
        final MainActivity activity = controller.get();
        TextView loading = (TextView) activity.findViewById(R.id.splash_tv_loading);
        final List<String> shown = new ArrayList<>();
        loading.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        controller.start().resume().visible();

        // The ticks come from another thread, so real time must pass as well as looper time.
        LuckyTestSupport.pumpUntil(new LuckyTestSupport.Check() {
            public boolean done() {
                return activity.isFinishing();
            }
        });
        // One text per value, 0 through 100, so 101 changes in order; shown.get(i) fails on a
        // skipped or repeated value.
        for (int i = 0; i <= 100; i++) {
            assertEquals("Loading... " + i + "%", shown.get(i));
        }
        assertEquals(LuckeyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Exactly one ad call: interstitial index 0 with the "home" placement.
        assertEquals(Arrays.asList("interstitial 0 home"), ads);
        // The thread that posts the ticks ends with them.
        LuckyTestSupport.pumpUntil(new LuckyTestSupport.Check() {
            public boolean done() {
                return !tickThreadRunning();
            }
        });
        // pumpUntil gives up after about 20 seconds, so this fails if the thread is still running
        // then.
        assertFalse(tickThreadRunning());
    }

    /**
     * True while any live thread has a frame of a MainActivity inner or anonymous class, whose
     * names start with "MainActivity$"; this test's own anonymous classes start with
     * "MainActivityTest$" and so never match.
     */
    private static boolean tickThreadRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(MainActivity.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void laterLaunchOpensMainScreenAfterOneSecondAndFromOutappUsesOtherPlacement() {
        context.getSharedPreferences("file", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 900 ms of looper time is not enough and 100 ms more is, so the delay is one second of
        // main-looper time with no real time needed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
        assertEquals(LuckeyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The from=outapp extra switches the interstitial's placement from "home" to "other"; ads
        // still holds the first launch's call.
        Intent outapp = new Intent(context, MainActivity.class).putExtra("from", "outapp");
        Robolectric.buildActivity(MainActivity.class, outapp).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("interstitial 0 home", "interstitial 0 other"), ads);
    }
}
