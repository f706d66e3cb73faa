/*
 * A page view, inflated from page_table, that shows how clicks are split across the given apps. It
 * has a HuaView ring with one arc per app, a list of each app's icon, name and click count, and
 * the total. setAnalysis stores the list and calls refreshViews. On the first call refreshViews
 * finds the views and builds the adapter; on later calls it sums again and updates the existing
 * chart, list and total. getParts reads the apps in list order, so list row i and ring arc i
 * always show the same app.
 */
package com.renterex.lucky.pagethree;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inter.luckylib.mainapp.LuckyApplication;
import com.inter.luckylib.withadsbasic.AdEventKeys;
import com.inter.luckylib.withadsbasic.AdWaterfall;
import com.renterex.lucky.R;
import com.renterex.lucky.allutil.BaseRecyclerAdapter;
import com.renterex.lucky.allutil.NPacBean;
import com.renterex.lucky.mainservice.HuaView;

import java.util.List;

public class ProportionActivity extends LinearLayout {

    private List<NPacBean> apps;
    /**
     * Static, so every constructor and create call overwrites one shared value, and the page
     * created last sets it.
     */
    private static Context context;
    private long totalCount;
    private RecyclerView appRecycler;
    private BaseRecyclerAdapter adapter;
    private HuaView chartView;
    private TextView clickCountText;
    private RelativeLayout fbNativeAd;

    public static ProportionActivity create(Context context, List<NPacBean> apps) {
        ProportionActivity.context = context;
        ProportionActivity view =
                (ProportionActivity)inflate(context, R.layout.page_table, null);
        view.setAnalysis(apps);
        return view;
    }
    public ProportionActivity(Context context) {
        super(context);
        ProportionActivity.context = context;
    }

    public ProportionActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProportionActivity.context = context;
    }

    public ProportionActivity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ProportionActivity.context = context;
    }

    private void computeTotal() {
        // Summed as a long; click counts 3, 5 and 0 give a total of 8.
        totalCount = 0;
        for (NPacBean app : apps) {
            totalCount += app.getClickCount();
        }
    }

    private void refreshViews() {
        // Without inflated children nothing can be found, so the refresh is skipped.
        if (getChildCount()==0){
            return;
        }
        computeTotal();
        // A non-null adapter means an earlier call already set up the views, so only their
        // contents are refreshed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            chartView.setParts(getParts());
            clickCountText.setText(String.valueOf(totalCount));
        } else {
            chartView = (HuaView) findViewById(R.id.pv_content);
            chartView.setParts(getParts());
            appRecycler = (RecyclerView) findViewById(R.id.rv_click_apps);
            appRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            appRecycler.setItemAnimator(new DefaultItemAnimator());
            adapter = new BaseRecyclerAdapter(apps, R.layout.item_messenger_touch) {
                public void bindItem(BaseRecyclerAdapter.ViewHolder holder, int position) {
                    ImageView iconView = (ImageView) holder.findView(R.id.iv_app);
                    TextView nameView = (TextView) holder.findView(R.id.tv_name);
                    TextView countView = (TextView) holder.findView(R.id.tv_count);
                    NPacBean app = apps.get(position);
                    iconView.setImageDrawable(app.getIcon());
                    nameView.setText(app.getLabel());
                    // Shown as "* " followed by the count, for example "* 5".
                    countView.setText("* " + app.getClickCount());
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    bindItem((BaseRecyclerAdapter.ViewHolder) holder, position);
                }
            };
            appRecycler.setAdapter(adapter);

            clickCountText = (TextView) findViewById(R.id.tv_click_count);
            clickCountText.setText(String.valueOf(totalCount));

        }
    }

    private long[] getParts() {
        // An empty app list gives an empty array, which HuaView turns into four equal parts, so
        // the ring still draws.
        long[] parts = new long[apps.size()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = apps.get(i).getClickCount();
        }
        return parts;
    }

    /**
     * Fills the statistics native container using the about placement; it must run after
     * inflation.
     */
    public void loadAds() {
        fbNativeAd = (RelativeLayout) findViewById(R.id.rl_statistic_fb_native);
        AdWaterfall.getInstance().
                loadNative(LuckyApplication.appContext,fbNativeAd,0, AdEventKeys.aboutPlacement);
    }

    public void setAnalysis(List<NPacBean> apps) {
        // Kept by reference. Call this again after the counts change to refresh the chart, list
        // and total.
        this.apps = apps;
        refreshViews();
    }
}
