/*
 * Drives the main screen as it is reached on a later launch: the splash opens it and the system
 * creates SingleService. The tests then check the pager's pages at positions 0 to 2, the separate
 * about screen, the ongoing notification and the shortcut request. Two launchable messengers are
 * installed first, so each page has the same two apps.
 */
package com.renterex.lucky.appmain;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.renterex.lucky.LuckyTestSupport;
import com.renterex.lucky.R;
import com.renterex.lucky.allutil.ClickRanker;
import com.renterex.lucky.mainservice.HuaView;
import com.renterex.lucky.mainservice.SingleService;
import com.renterex.lucky.pagethree.OtherAbout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import static com.renterex.lucky.LuckyTestSupport.idle;
import static com.renterex.lucky.LuckyTestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LuckeyActivityTest {

    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.renterex.lucky";
    private static final String PRIVACY_PAGE = "https://privacy-policy.example/";

    /**
     * Calls seen by the recording AdWaterfall, as "native <layout id name> <placement>" or
     * "interstitial <index> <placement>".
     */
    private List<String> ads;
    private SingleService service;
    private ActivityController<LuckeyActivity> controller;
    private LuckeyActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        ads = LuckyTestSupport.recordAds();
        LuckyTestSupport.install("com.whatsapp", "WhatsApp", true);
        LuckyTestSupport.install("org.telegram.messenger", "Telegram", true);
        // A later launch: the splash opens the main screen after a second; the system creates
        // SingleService when the app first starts it.
        RuntimeEnvironment.getApplication().getSharedPreferences("file", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirst", false).commit();
        // ServiceHost creates the service only once the app has started it, so the splash's start
        // brings SingleService up.
        LuckyTestSupport.ServiceHost singleService = new LuckyTestSupport.ServiceHost();
        final MainActivity splash = singleService.open(MainActivity.class, null).get();
        // Waits until the splash finishes, which on a later launch takes one second of looper
        // time.
        LuckyTestSupport.pumpUntil(new LuckyTestSupport.Check() {
            public boolean done() {
                return splash.isFinishing();
            }
        });
        // The main screen is opened with the exact intent the splash started, so any extras it set
        // reach LuckeyActivity.
        controller = singleService.open(LuckeyActivity.class, shadowOf(splash).getNextStartedActivity());
        service = singleService.started();
        activity = controller.get();
        idle();
        pager = (ViewPager) activity.findViewById(R.id.vp_main);
    }

    @After
    public void tearDown() throws Exception {
        // AdWaterfall keeps the recorder in a static field, so it is cleared here to keep it out
        // of later tests.
        LuckyTestSupport.resetAds();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void appsPageShowsScannedMessengersAndTapLaunchesAndCountsIt() {
        RecyclerView grid = (RecyclerView) pager.findViewById(R.id.rv_app_list);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // texts() joins the visible labels in layout order, so this checks both which apps show
        // and their order.
        assertEquals("WhatsApp Telegram ", texts(grid));
        assertTrue(ads.contains("native rl_main_fb_native home"));

        // Tapping the second cell starts that messenger's package and counts a click, which moves
        // it to the front of the service's list.
        grid.getChildAt(1).performClick();
        assertEquals("org.telegram.messenger", nextStarted().getComponent().getPackageName());
        assertEquals("Telegram", service.getAllApps().get(0).getLabel());
        assertEquals(1, service.getAllApps().get(0).getClickCount());
    }

    @Test
    public void statisticsPageShowsCountsMostClickedFirstAndNewCountsWhenShownAgain() throws Exception {
        // One click for the first messenger before the statistics page is first shown.
        ClickRanker.recordClick(activity, "com.whatsapp");
        pager.setCurrentItem(1);
        idle();
        View page = (View) pager.findViewById(R.id.rv_click_apps).getParent();
        // The leading number is the total of all clicks (1 + 0); each label is then followed by
        // "*" and its own count.
        assertEquals("1 WhatsApp * 1 Telegram * 0 ", texts(page));
        assertTrue(ads.contains("native rl_statistic_fb_native about"));

        ClickRanker.recordClick(activity, "org.telegram.messenger");
        ClickRanker.recordClick(activity, "org.telegram.messenger");
        // Pausing and resuming makes the page read new counts: the second messenger now has 2, the
        // first 1, so the total is 3 and the order flips.
        controller.pause().resume();
        idle();
        assertEquals("3 Telegram * 2 WhatsApp * 1 ", texts(page));
        // HuaView's private parts holds the counts it draws, in the same most-clicked-first order,
        // read by reflection.
        Field parts = HuaView.class.getDeclaredField("parts");
        parts.setAccessible(true);
        assertArrayEquals(new long[]{2, 1}, (long[]) parts.get(page.findViewById(R.id.pv_content)));
    }

    @Test
    public void rankingAskedForBeforeTheScanEndsGivesTheScannedAppsOnceItEnds() throws Exception {
        // A second service built outside ServiceHost, with onCreate called directly, so the list
        // is asked for before its own scan has ended.
        final SingleService early = Robolectric.buildService(SingleService.class).get();
        early.onCreate();
        assertTrue(early.getAllApps().isEmpty());
        LuckyTestSupport.pumpUntil(new LuckyTestSupport.Check() {
            public boolean done() {
                return !early.getApps().isEmpty();
            }
        });
        assertEquals(2, early.getAllApps().size());
    }

    @Test
    public void aboutPageSharesStoreLinkAndOpensPrivacyPage() {
        // Page 2 loads its native ad under "third"; the separate about screen uses "about" for the
        // same layout.
        pager.setCurrentItem(2);
        idle();
        assertTrue(ads.contains("native rl_about_adx_native third"));
        pager.findViewById(R.id.about_email_us).performClick();
        // The share goes through a chooser whose EXTRA_INTENT is the real share intent carrying
        // the store link.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
        pager.findViewById(R.id.about_mail_us).performClick();
        assertEquals(PRIVACY_PAGE, nextStarted().getDataString());
    }

    @Test
    public void aboutButtonOpensAboutScreenThatSharesShowsPolicyLoadsAdsAndCloses() {
        // btn_about only records a started intent, so OtherAbout is then built from that intent
        // here.
        activity.findViewById(R.id.btn_about).performClick();
        Intent about = nextStarted();
        assertEquals(OtherAbout.class.getName(), about.getComponent().getClassName());

        OtherAbout screen = Robolectric.buildActivity(OtherAbout.class, about).setup().get();
        assertTrue(ads.contains("native rl_about_adx_native about"));
        screen.findViewById(R.id.about_email_us).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.about_policy).performClick();
        assertEquals(PRIVACY_PAGE, shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.tuichu).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void postsOngoingNotificationThatOpensSplashAndAsksForShortcut() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under id 123 with only the ongoing flag set, since flags is compared whole.
        Notification notification = shadowOf(nm).getNotification(123);
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags);
        // The RemoteViews are inflated into a real view so the tap target can be clicked.
        View shown = notification.contentView.apply(activity, new FrameLayout(activity));
        shown.findViewById(R.id.relative_1).performClick();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());

        // The first broadcast the app sent is the launcher's shortcut request, named "Messenger"
        // and opening the splash.
        Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Messenger", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
