/*
 * Shows a splash screen, then opens LuckeyActivity, requests an interstitial ad and finishes. The
 * "isFirst" flag in the private "file" preferences picks the path. On the first launch, a worker
 * thread posts percent ticks to the main thread through the Handler. On later launches, one
 * delayed post does the hand-off after a second. The flag is written false at the end of onCreate,
 * so later runs take the delayed path, where the "from" extra chooses the ad value and placement.
 */
package com.renterex.lucky.appmain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.inter.luckylib.mainapp.LuckyApplication;
import com.inter.luckylib.support.AdConfig;
import com.inter.luckylib.withadsbasic.AdEventKeys;
import com.inter.luckylib.withadsbasic.AdWaterfall;
import com.renterex.lucky.R;
import com.renterex.lucky.mainservice.SingleService;

public class MainActivity extends AppCompatActivity {

    /**
     * Exclusive bound for progress; 101 rather than 100 lets the tick that shows 100% still run.
     */
    private int maxProgress = 101;
    /**
     * Read by the worker's loop but changed only by ticks on the main thread, which is why each
     * posted tick checks the bound again before acting.
     */
    private int progress = 0;
    private Handler handler;
    private TextView loadingText;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        // The messenger scan runs during the splash, so LuckeyActivity binds a service that has it.
        startService(new Intent(this, SingleService.class));

        prefs = getSharedPreferences("file", Context.MODE_PRIVATE);
        boolean isFirst = prefs.getBoolean("isFirst", true);
        // Created on the main thread, so runnables the worker posts here run on the UI thread,
        // where the TextView may be changed.
        handler = new Handler();
        if (isFirst){
            loadingText = (TextView) findViewById(R.id.splash_tv_loading);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass sleeps 45 ms and then posts one tick, so reaching 100 takes about
                    // 101 ticks, or roughly 4.5 seconds. The loop ends once the ticks have counted
                    // past 100.
                    while (progress < maxProgress) {
                        try {
                            Thread.sleep(45);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progress < maxProgress) {
                                    loadingText.setText("Loading... " + progress + "%");
                                    // At 100 the next screen is started and the splash
                                    // interstitial is requested before this activity finishes.
                                    // After that, progress becomes 101, later ticks do nothing
                                    // and the worker thread ends.
                                    if (progress==100){
                                        Intent intent = new Intent(MainActivity.this,LuckeyActivity.class);
                                        startActivity(intent);
                                        AdWaterfall.getInstance().
                                                loadInterstitial(LuckyApplication.appContext,Integer.valueOf(AdConfig.getSplashAdValue()),AdEventKeys.homePlacement);
                                        finish();
                                    }
                                    progress++;
                                }
                            }
                        });
                    }
                }
            });
            t.start();
        }else {
            // Returning users skip the counter and the next screen opens after one second. A
            // "from" extra equal to "outapp" uses the splash ad value with the other placement.
            // Any other value, or no extra at all, uses the resume ad value with the home
            // placement; the equals call on the literal also covers a null extra.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this,LuckeyActivity.class);
                    startActivity(intent);
                    String from = getIntent().getStringExtra("from");
                    if ("outapp".equals(from)){
                        AdWaterfall.getInstance().
                                loadInterstitial(LuckyApplication.appContext,Integer.valueOf(AdConfig.getSplashAdValue()),AdEventKeys.otherPlacement);
                    }else {
                        AdWaterfall.getInstance().
                                loadInterstitial(LuckyApplication.appContext,Integer.valueOf(AdConfig.getResumeAdValue()),AdEventKeys.homePlacement);
                    }
                    finish();
                }
            },1000);
        }
        // Runs right after the thread is started or the runnable is posted, before either path
        // completes, so the flag is cleared even if the splash is left early; commit writes
        // synchronously.
        prefs.edit().putBoolean("isFirst",false).commit();
    }
}
