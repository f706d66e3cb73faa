/*
 * Full-screen About activity. On creation it loads two ad slots. It then wires a close icon to
 * finish, one row to a share chooser carrying the app's store link, and another row to open a
 * privacy policy page.
 */
package com.renterex.lucky.pagethree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.inter.luckylib.mainapp.LuckyApplication;
import com.inter.luckylib.withadsbasic.AdEventKeys;
import com.inter.luckylib.withadsbasic.AdWaterfall;
import com.inter.luckylib.withadsbasic.FacebookBannerCache;
import com.renterex.lucky.R;

public class OtherAbout extends Activity {

    private ImageView closeButton;
    private RelativeLayout shareButton;
    private RelativeLayout policyButton;
    private RelativeLayout adLayout;
    private RelativeLayout adxNativeLayout;

    /**
     * The shared text is a store address built from this package name, so it follows whatever
     * package the app is installed as.
     */
    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "VideoCall");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(shareIntent, "Shearing Option"));
    }

    /**
     * Both containers are looked up in the current content view, so this must run after
     * setContentView. The first uses the home placement and the second the about placement.
     */
    public void loadAds() {
        adLayout = (RelativeLayout) findViewById(R.id.rl_ad_layout);
        FacebookBannerCache.getInstance().showNative(LuckyApplication.appContext,adLayout,0,AdEventKeys.homePlacement);
        adxNativeLayout = (RelativeLayout) findViewById(R.id.rl_about_adx_native);
        AdWaterfall.getInstance().
                loadNative(LuckyApplication.appContext,adxNativeLayout,0, AdEventKeys.aboutPlacement);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otherabout);
        loadAds();

        // Each id has to exist in the otherabout layout, or the lookup yields null and setting its
        // listener fails.
        closeButton = (ImageView) findViewById(R.id.tuichu);
        shareButton = (RelativeLayout)findViewById(R.id.about_email_us);
        policyButton = (RelativeLayout)findViewById(R.id.about_policy);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });

        policyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with a web address lets the system choose an app that handles the
                // address.
                Uri uri = Uri.parse("https://privacy-policy.example/");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
    }
}
