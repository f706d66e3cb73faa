package com.renterex.lucky.appmain;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renterex.lucky.R;
import com.renterex.lucky.mainservice.NotificationHelper;
import com.renterex.lucky.mainservice.SingleService;
import com.renterex.lucky.pagethree.ListActivity;
import com.renterex.lucky.pagethree.OtherAbout;
import com.renterex.lucky.pagethree.ProportionActivity;
import com.renterex.lucky.pagethree.ShareActivity;

/**
 * Main screen: three pages (apps, statistics, about) in a ViewPager, fed by SingleService. A page
 * reads the service's lists and asks for its ads whenever it is shown.
 */
public class LuckeyActivity extends AppCompatActivity {

    private SingleService service;
    private ViewPager viewPager;
    private ListActivity appsPage;
    private FrameLayout statisticsHolder;
    private ProportionActivity statisticsPage;
    private ShareActivity aboutPage;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((SingleService.LocalBinder) binder).getService();
            // Runs on every connect, so a reconnect builds a fresh set of pages and adapter.
            setupPages();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luckey);
        NotificationHelper.showNotification(this, 123);
        NotificationHelper.addShortcut(this, R.drawable.kuaijie_icon, R.string.app_name);

        viewPager = (ViewPager) findViewById(R.id.vp_main);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // onPageSelected does not fire for the first page 0; the apps page asks for its
                // ads in create instead.
                showPage(position);
            }
        });
        findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LuckeyActivity.this, OtherAbout.class));
            }
        });

        Intent intent = new Intent(this, SingleService.class);
        // Started as well as bound, so the service keeps running after onDestroy unbinds it.
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The pages are built once the service is there. MainActivity started the service at the
     * splash, so its scan has delivered by then; the apps page, shown first, reads its list and
     * asks for its ads as it is created. The statistics page is built when it is first shown: its
     * list is the one that the first getAllApps call ranks, and that getAllApps hands out again
     * later.
     */
    private void setupPages() {
        appsPage = ListActivity.create(this, service.getApps());
        // An empty holder takes the statistics slot until that page is first shown, so the pager
        // always has three pages.
        statisticsHolder = new FrameLayout(this);
        aboutPage = ShareActivity.create(this);
        final View[] pages = {appsPage, statisticsHolder, aboutPage};
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a single View kept for the whole activity; destroyItem removes it
                // first, so it is never added to the container twice.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    private void showPage(int position) {
        if (position == 0) {
            // setAppList also asks for the page's ads.
            appsPage.setAppList(service.getApps());
        } else if (position == 1) {
            // The first time, getAllApps ranks the list that this page then keeps; later calls
            // only refresh that same list.
            if (statisticsPage == null) {
                statisticsPage = ProportionActivity.create(this, service.getAllApps());
                statisticsHolder.addView(statisticsPage);
            } else {
                statisticsPage.setAnalysis(service.getAllApps());
            }
            statisticsPage.loadAds();
        } else {
            aboutPage.loadAds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first start onResume runs before the service connects, when appsPage is still
        // null; setupPages covers that case.
        if (service != null) {
            showPage(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }
}
