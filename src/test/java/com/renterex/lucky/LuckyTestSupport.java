package com.renterex.lucky;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inter.luckylib.withadsbasic.AdWaterfall;
import com.renterex.lucky.mainservice.SingleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app's tests. */
public class LuckyTestSupport {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets real time pass for background threads, running the main looper's clock with it, until
     * done() holds.
     */
    public static void pumpUntil(Check check) throws Exception {
        // At most 400 rounds of 50 ms, about 20 s; it then returns without failing, so callers
        // must assert the result themselves.
        for (int i = 0; i < 400 && !check.done(); i++) {
            Thread.sleep(50);
            // The looper clock advances by the same 50 ms as the sleep, so posted delays keep pace
            // with background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public interface Check {
        boolean done();
    }

    /**
     * The system's part for SingleService: serves the binder of a service that is not created yet,
     * and creates it (onCreate, onStartCommand) once the app has first started or bound it.
     */
    public static class ServiceHost {
        /**
         * Built before the test starts, so its binder can be served to bindService before the
         * service is created.
         */
        private final ServiceController<SingleService> controller = Robolectric.buildService(SingleService.class);
        private boolean created;

        public ServiceHost() {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SingleService.class),
                    controller.get().onBind(null));
        }

        /**
         * Opens an activity as the system does: a service that its onCreate starts or binds is
         * created after its onResume, and a binding reaches the activity after that.
         */
        public <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
            // The service is created only after onResume, as the system does; visible() and
            // topActivityResumed come after that.
            ActivityController<T> opened = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
            started();
            return opened.visible().topActivityResumed(true);
        }

        /** The service, created if the app has started or bound it by now; null before that. */
        public SingleService started() {
            // Only a start request creates the service; getNextStartedService takes the intent off
            // the queue, and created keeps create and startCommand to a single run.
            if (!created && shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
                controller.create().startCommand(0, 1);
                created = true;
            }
            return created ? controller.get() : null;
        }
    }

    /** Swaps in an AdWaterfall that records its calls; resetAds() removes it. */
    public static List<String> recordAds() throws Exception {
        final List<String> calls = new ArrayList<>();
        // Only these two calls are replaced; the other methods keep the behaviour of the
        // AdWaterfall they inherit from.
        setWaterfall(new AdWaterfall() {
            @Override
            public void loadInterstitial(Context context, int index, String placement) {
                calls.add("interstitial " + index + " " + placement);
            }

            @Override
            public void loadNative(Context context, RelativeLayout layout, int index, String placement) {
                // The layout needs an id from resources, or getResourceEntryName throws; this
                // gives entries such as "native relative_ad_4 battery".
                calls.add("native " + context.getResources().getResourceEntryName(layout.getId()) + " " + placement);
            }
        });
        return calls;
    }

    public static void resetAds() throws Exception {
        // Puts null back into the static field so later tests do not keep recording.
        setWaterfall(null);
    }

    private static void setWaterfall(AdWaterfall waterfall) throws Exception {
        Field f = AdWaterfall.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, waterfall);
    }

    /** The texts of the visible views under view, in layout order, each followed by a space. */
    public static String texts(View view) {
        // A hidden view hides its whole subtree; empty TextViews add nothing, so "" means no
        // visible text.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Installs a package with the given label; with a launcher activity when launchable. */
    public static void install(String pkg, String label, boolean launchable) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is the label the package manager reports for the app.
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        if (launchable) {
            // The MAIN and LAUNCHER filter makes the package show up in launcher-intent queries;
            // without it the package is installed but not launchable.
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }
}
