package com.renterex.lucky;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in the Robolectric host; not a test (the README's start command runs it alone).
 * It does the system's part: installs the packages of start.packages (comma-separated) as
 * launchable apps, keeps a battery state, serves the binder of the real SingleService and creates
 * the service when the app first starts or binds it, starts the launcher activity (or the class of
 * start.activity, with the extras of start.extras, "key=value,..."), runs the main looper for
 * start.seconds while real time passes, follows each activity that the shown one starts, prints
 * each screen it shows, and saves the last one as the PNG of start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Set before the first open(), since open() goes through it.
     */
    private LuckyTestSupport.ServiceHost singleService;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An unset property splits into one empty string, which the isEmpty check skips.
        for (String pkg : System.getProperty("start.packages", "").split(",")) {
            if (!pkg.isEmpty()) {
                LuckyTestSupport.install(pkg, pkg, true);
            }
        }
        // The battery state that the system keeps as a sticky broadcast, for the charging screen.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45)
                .putExtra("scale", 100).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));

        String activity = System.getProperty("start.activity", "");
        Intent intent = activity.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, activity);
        // Each entry splits at its first '=', so "a=b=c" gives key "a" and value "b=c". Entries
        // without '=' are dropped, every value is a String, and no value can hold a comma.
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        singleService = new LuckyTestSupport.ServiceHost();
        ActivityController<? extends Activity> shown = open(intent);
        String screen = "";
        // With the default "8", end is now + 8000 ms. A value that is not a number throws
        // NumberFormatException.
        long end = System.currentTimeMillis() + Long.parseLong(System.getProperty("start.seconds", "8")) * 1000;
        while (System.currentTimeMillis() < end) {
            // Real time passes first, then the looper clock moves the same 50 ms, so posted delays
            // roughly keep pace with the wall clock.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Only one started activity is taken per 50 ms step; any others wait for later steps.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                // An activity that is not finishing is left alive under the new one.
                if (shown.get().isFinishing()) {
                    shown.pause().stop().destroy();
                }
                shown = open(next);
            } else if (next != null) {
                System.out.println("leaves the app: " + next);
            }
            // The class name is part of the key, so the same text in a new activity prints again.
            String now = shown.get().getClass().getName() + ": " + LuckyTestSupport.texts(shown.get().getWindow().getDecorView()).trim();
            if (!now.equals(screen)) {
                System.out.println(now);
                screen = now;
            }
        }
        View root = shown.get().getWindow().getDecorView();
        // createBitmap throws on a zero width or height, as for a view never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> open(Intent intent) throws Exception {
        // An intent without a component gives a NullPointerException here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return singleService.open(type, intent);
    }
}
