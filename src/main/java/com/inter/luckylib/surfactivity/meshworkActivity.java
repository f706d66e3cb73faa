/*
 * Shows the connected Wi-Fi network name and a live speed reading, with a native ad. The SSID is
 * read once in onCreate, while a NetSpeedMonitor started there delivers speed text through the
 * handler. The back key or the back button opens PackageActivity and closes this screen, and
 * onDestroy drops any pending handler messages.
 */
package com.inter.luckylib.surfactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inter.luckylib.R;
import com.inter.luckylib.huo.PackageActivity;
import com.inter.luckylib.mainapp.LuckyApplication;
import com.inter.luckylib.support.NetSpeedMonitor;
import com.inter.luckylib.withadsbasic.AdEventKeys;
import com.inter.luckylib.withadsbasic.AdWaterfall;

public class meshworkActivity extends Activity {
    private ImageView backButton;
    private RelativeLayout wifiLayout;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private TextView wifiNameText;
    private TextView wifiSpeedText;
    /**
     * Created with the no-argument constructor while the activity is being constructed on the main
     * thread, so it handles messages on the main looper and may touch views. Only what == 100 is
     * handled, and its obj is shown through toString, so the sender must attach a non-null
     * payload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    String downSpeed = msg.obj.toString();
                    wifiSpeedText.setText(downSpeed);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        wifiLayout = (RelativeLayout) findViewById(R.id.relative_wifi_native);
        wifiNameText = (TextView) findViewById(R.id.wifi_name);
        wifiSpeedText = (TextView) findViewById(R.id.wifi_speed);
    }

    public void openPackage() {
        startActivity(new Intent(this, PackageActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        openPackage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifichange);
        initViews();
        // The WifiManager is taken from the application context, not the activity. getSSID returns
        // the name wrapped in double quotes when it decodes as UTF-8, and the text view shows
        // those quotes unchanged.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        wifiNameText.setText(wifiInfo.getSSID());
        NetSpeedMonitor netSpeedMonitor = new NetSpeedMonitor(this, handler);
        netSpeedMonitor.start();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPackage();
            }
        });
        try {
            // Any failure while loading the ad is ignored, so the screen still opens.
            AdWaterfall.getInstance().loadNative(LuckyApplication.appContext, wifiLayout, 1, AdEventKeys.wifiPlacement);
        }catch (Exception e){}
    }

    @Override
    protected void onDestroy() {
        // The speed monitor posts its ticks to this handler; removing them stops it.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
