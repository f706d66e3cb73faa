/*
 * A page view, inflated from page_chat through create, that shows the given apps in a four-column
 * grid and launches an app when its cell is tapped. setAppList stores the list and builds the
 * grid. Each build first runs loadAds, which fills two ad containers unless the page was shown
 * less than two seconds earlier, judged by a timestamp in shared preferences. A tap starts the
 * app's launch intent and then records the click with ClickRanker. The cast in create requires
 * this class to be the layout's root.
 */
package com.renterex.lucky.pagethree;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inter.luckylib.mainapp.LuckyApplication;
import com.inter.luckylib.withadsbasic.AdEventKeys;
import com.inter.luckylib.withadsbasic.AdWaterfall;
import com.inter.luckylib.withadsbasic.FacebookBannerCache;
import com.renterex.lucky.R;
import com.renterex.lucky.allutil.BaseRecyclerAdapter;
import com.renterex.lucky.allutil.ClickRanker;
import com.renterex.lucky.allutil.NPacBean;

import java.util.LinkedList;
import java.util.List;

public class ListActivity extends LinearLayout {

    private Context context;
    private List<NPacBean> apps = new LinkedList<>();
    private RecyclerView appRecycler;
    RelativeLayout fbNativeAd;
    private RelativeLayout adLayout;
    private SharedPreferences prefs;

    public static ListActivity create(Context context,List<NPacBean> apps) {
        ListActivity view =
                (ListActivity)inflate(context, R.layout.page_chat, null);
        view.setAppList(apps);
        return view;
    }

    public ListActivity(Context context) {
        super(context);
        this.context = context;
    }

    public ListActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ListActivity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void launchApp(Context c, String packageName) {
        Intent intent = c.getPackageManager().getLaunchIntentForPackage(packageName);
        c.startActivity(intent);
    }

    private void setupList() {
        loadAds();
        if (context == null) {
            context.getApplicationContext();
        }
        // With no inflated children the grid views can't be found, so building stops here; loadAds
        // has already run by this point.
        if (getChildCount()==0){
            return;
        }
        setLayoutTransition(new LayoutTransition());
        appRecycler = (RecyclerView) findViewById(R.id.rv_app_list);
        appRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        appRecycler.setItemAnimator(new DefaultItemAnimator());
        BaseRecyclerAdapter recyclerAdapter = new BaseRecyclerAdapter(apps, R.layout.item_messenger_icon) {
            public void bindItem(BaseRecyclerAdapter.ViewHolder holder, final int position) {
                TextView nameView = (TextView) holder.findView(R.id.tv_name);
                ImageView iconView = (ImageView) holder.findView(R.id.iv_app);
                nameView.setText(apps.get(position).getLabel());
                iconView.setImageDrawable(apps.get(position).getIcon());
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItem((BaseRecyclerAdapter.ViewHolder) holder, position);
            }
        };
        recyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any exception from the launch or from recording the click is caught and dropped,
                // so the tap then has no visible effect.
                try {
                    String packageName = apps.get(position).getPackageName();
                    launchApp(getContext(), packageName);
                    // Recorded only after the launch call returns without throwing, so launches
                    // that throw are not counted.
                    ClickRanker.recordClick(getContext(), packageName);
                } catch (Exception e) {
                }
            }
        });
        appRecycler.setAdapter(recyclerAdapter);
    }

    public void loadAds() {
        // The timestamp sits in application-wide preferences, so every instance of this page
        // shares it.
        prefs = LuckyApplication.appContext.getSharedPreferences("home_native_file", Context.MODE_PRIVATE);
        long time = prefs.getLong("home_native_file_time",0l);
        // The time is saved before the check, so each call restarts the window. With calls 1.5 s
        // apart, the second skips loading, and so does a third call, because its gap is measured
        // from the second call.
        prefs.edit().putLong("home_native_file_time",System.currentTimeMillis()).commit();
        // Skip reloading ads when the page was shown again within two seconds
        if (System.currentTimeMillis() - time > 2000){
            adLayout = (RelativeLayout) findViewById(R.id.rl_ad_layout);
            FacebookBannerCache.getInstance().showNative(LuckyApplication.appContext,adLayout,0,AdEventKeys.homePlacement);
            fbNativeAd = (RelativeLayout) findViewById(R.id.rl_main_fb_native);
            AdWaterfall.getInstance().
                    loadNative(LuckyApplication.appContext,fbNativeAd,0, AdEventKeys.homePlacement);
        }
    }

    public void setAppList(List<NPacBean> apps) {
        // Kept by reference, not copied, and the grid reads it when it binds cells.
        this.apps = apps;
        setupList();
    }
}
