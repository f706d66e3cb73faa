/*
 * Shows a full-screen battery status page. A receiver for battery-change broadcasts updates the
 * percentage text, an estimated time string, a status line and the fill level of a VDianView, and
 * a native ad is loaded into the ad layout. Tapping the battery image or pressing back starts
 * PackageActivity and closes this screen. onCreate binds the views and fills levelThresholds
 * before it registers the receiver, and onDestroy unregisters it.
 */
package com.inter.luckylib.surfactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inter.luckylib.R;
import com.inter.luckylib.huo.PackageActivity;
import com.inter.luckylib.mainapp.ExtendsActivity;
import com.inter.luckylib.mainapp.LuckyApplication;
import com.inter.luckylib.outapp.VDianView;
import com.inter.luckylib.withadsbasic.AdEventKeys;
import com.inter.luckylib.withadsbasic.AdWaterfall;

public class ZhangActivity extends ExtendsActivity {
    /**
     * Forty-nine descending percentages from 98 down to 2 in steps of 2, filled in onCreate.
     * updateTimeText reads indices 0 through 48.
     */
    private int[] levelThresholds;
    private ImageView batteryImage;
    private VDianView batteryView;
    private TextView percentText;
    private TextView timeText;
    private TextView statusText;
    private RelativeLayout adLayout;
    /**
     * Because ACTION_BATTERY_CHANGED is a sticky broadcast, this runs once soon after registration
     * with the current state, and again on each later change.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                // Missing extras default to 0.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 0);
                // The level is scaled to a whole percentage, truncated toward zero: level 45 with
                // scale 50 gives 90.
                int percent = (int) (((float) level / scale) * 100);
                updateTimeText(percent);
                percentText.setText(percent + "%");
                int charge = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                switch (charge) {
                    case BatteryManager.BATTERY_STATUS_FULL:
                        batteryView.stop();
                        // The clip drawable level runs from 0 to 10000, so a full battery draws
                        // completely whatever the computed percent is.
                        batteryView.clipDrawable.setLevel(10000);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("Already Full");
                        break;
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        batteryView.start();
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText("Charging");
                        break;
                    // The discharging, not-charging and unknown states all land here. The
                    // animation stops, the low-battery notice appears at 20 percent or less, and
                    // the fill follows the percent, so 37 percent sets level 3700.
                    default:
                        batteryView.stop();
                        if (percent <= 20) {
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setText("Low battery");
                        } else {
                            statusText.setVisibility(View.GONE);
                        }
                        batteryView.clipDrawable.setLevel(percent * 100);
                        break;
                }

            }
        }
    };

    private void initViews() {
        batteryImage = (ImageView) findViewById(R.id.img_off);
        batteryView = (VDianView) findViewById(R.id.battery_1);
        percentText = (TextView) findViewById(R.id.text_electricity);
        timeText = (TextView) findViewById(R.id.text_need_time);
        statusText = (TextView) findViewById(R.id.text_1);
        adLayout = (RelativeLayout)findViewById(R.id.relative_ad_4);
    }

    public void openPackage() {
        startActivity(new Intent(this, PackageActivity.class));
        finish();
    }

    // Shows an estimated remaining time for the given battery percentage; the last matching threshold wins.
    public void updateTimeText(int power) {
        // The checks run from the lowest threshold (index 48, value 2) up to the highest (index 0,
        // value 98), so the text ends at the highest threshold met. For 75 percent the last match
        // is index 12 (value 74), giving "7h 41min". Below 2 percent no branch matches and the
        // previous text stays.
        if (power >= levelThresholds[48]) {
            timeText.setText("25min");
        }
        if (power >= levelThresholds[47]) {
            timeText.setText("36min");
        }
        if (power >= levelThresholds[46]) {
            timeText.setText("48min");
        }
        if (power >= levelThresholds[45]) {
            timeText.setText("57min");
        }
        if (power >= levelThresholds[44]) {
            timeText.setText("1h 12min");
        }
        if (power >= levelThresholds[43]) {
            timeText.setText("1h 25min");
        }
        if (power >= levelThresholds[42]) {
            timeText.setText("1h 34min");
        }
        if (power >= levelThresholds[41]) {
            timeText.setText("1h 42min");
        }
        if (power >= levelThresholds[40]) {
            timeText.setText("1h 59min");
        }
        if (power >= levelThresholds[39]) {
            timeText.setText("2h 12min");
        }
        if (power >= levelThresholds[38]) {
            timeText.setText("2h 25min");
        }
        if (power >= levelThresholds[37]) {
            timeText.setText("2h 37min");
        }
        if (power >= levelThresholds[36]) {
            timeText.setText("2h 57min");
        }
        if (power >= levelThresholds[35]) {
            timeText.setText("3h 13min");
        }
        if (power >= levelThresholds[34]) {
            timeText.setText("3h 28min");
        }
        if (power >= levelThresholds[33]) {
            timeText.setText("3h 36min");
        }
        if (power >= levelThresholds[32]) {
            timeText.setText("3h 49min");
        }
        if (power >= levelThresholds[31]) {
            timeText.setText("3h 56min");
        }
        if (power >= levelThresholds[30]) {
            timeText.setText("4h 14min");
        }
        if (power >= levelThresholds[29]) {
            timeText.setText("4h 17min");
        }
        if (power >= levelThresholds[28]) {
            timeText.setText("4h 26min");
        }
        if (power >= levelThresholds[27]) {
            timeText.setText("4h 37min");
        }
        if (power >= levelThresholds[26]) {
            timeText.setText("4h 58min");
        }
        if (power >= levelThresholds[25]) {
            timeText.setText("5h 14min");
        }
        if (power >= levelThresholds[24]) {
            timeText.setText("5h 23min");
        }
        if (power >= levelThresholds[23]) {
            timeText.setText("5h 44min");
        }
        if (power >= levelThresholds[22]) {
            timeText.setText("5h 51min");
        }
        if (power >= levelThresholds[21]) {
            timeText.setText("6h 8min");
        }
        if (power >= levelThresholds[20]) {
            timeText.setText("6h 19min");
        }
        if (power >= levelThresholds[19]) {
            timeText.setText("6h 26min");
        }
        if (power >= levelThresholds[18]) {
            timeText.setText("6h 37min");
        }
        if (power >= levelThresholds[17]) {
            timeText.setText("6h 43min");
        }
        if (power >= levelThresholds[16]) {
            timeText.setText("6h 58min");
        }
        if (power >= levelThresholds[15]) {
            timeText.setText("7h 14min");
        }
        if (power >= levelThresholds[14]) {
            timeText.setText("7h 26min");
        }
        if (power >= levelThresholds[13]) {
            timeText.setText("7h 37min");
        }
        if (power >= levelThresholds[12]) {
            timeText.setText("7h 41min");
        }
        if (power >= levelThresholds[11]) {
            timeText.setText("7h 49min");
        }
        if (power >= levelThresholds[10]) {
            timeText.setText("7h 56min");
        }
        if (power >= levelThresholds[9]) {
            timeText.setText("8h 13min");
        }
        if (power >= levelThresholds[8]) {
            timeText.setText("8h 29min");
        }
        if (power >= levelThresholds[7]) {
            timeText.setText("8h 37min");
        }
        if (power >= levelThresholds[6]) {
            timeText.setText("8h 49min");
        }
        if (power >= levelThresholds[5]) {
            timeText.setText("9h 4min");
        }
        if (power >= levelThresholds[4]) {
            timeText.setText("9h 16min");
        }
        if (power >= levelThresholds[3]) {
            timeText.setText("9h 25min");
        }
        if (power >= levelThresholds[2]) {
            timeText.setText("9h 37min");
        }
        if (power >= levelThresholds[1]) {
            timeText.setText("9h 49min");
        }
        // Only 98 percent and above reach this last branch.
        if (power >= levelThresholds[0]) {
            timeText.setText("10h 2min");
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; openPackage then starts
        // PackageActivity and calls finish again.
        super.onBackPressed();
        openPackage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti_charge);
        initViews();
        levelThresholds = new int[]{98, 96, 94, 92, 90, 88, 86, 84, 82, 80, 78, 76, 74, 72, 70, 68, 66, 64, 62, 60, 58, 56, 54, 52, 50, 48, 46, 44, 42, 40, 38, 36, 34, 32, 30, 28
                , 26, 24, 22, 20, 18, 16, 14, 12, 10, 8, 6, 4, 2};
        // A receiver registered this way is called on the main thread, so its view updates need no
        // switch to another thread.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        batteryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPackage();
            }
        });
        // The ad request uses the application context rather than this activity, together with the
        // battery placement key, and the ad goes into the relative_ad_4 layout.
        AdWaterfall.getInstance().loadNative(LuckyApplication.appContext, adLayout, 1, AdEventKeys.batteryPlacement);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering, such as a receiver that was never registered, is
            // swallowed so that destruction completes.
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
            }
        }catch (Exception e){

        }
    }
}
